/*
 * Pairs a permission string with a Bundle of extra params; the companion builder stores a single
 * string under EXTRA_ONE.
 */
package com.prilebex.base.activity_contracts

import android.os.Bundle
import androidx.core.os.bundleOf

data class ActivityPermissionsRequest(
    val permission: String,
    val params: Bundle,
) {

    companion object {
        /**
         * ActivityPermissionsResponse.fetchStringParam reads this same key back.
         */
        fun wrapStringParam(permission: String, param: String): ActivityPermissionsRequest {
            return ActivityPermissionsRequest(
                permission = permission,
                params = bundleOf(EXTRA_ONE to param)
            )
        }
    }

}
