/*
 * Carries the grant flag together with the params sent with the request.
 */
package com.prilebex.base.activity_contracts

import android.os.Bundle

data class ActivityPermissionsResponse(
    val granted: Boolean,
    val params: Bundle,
) {

    fun fetchStringParam(): String {
        // Gives an empty string when EXTRA_ONE holds no string.
        return params.getString(EXTRA_ONE, "")
    }

}
