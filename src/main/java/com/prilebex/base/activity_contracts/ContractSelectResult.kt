/*
 * Models a file pick as cancelled, or selected with a possibly null Uri.
 */
package com.prilebex.base.activity_contracts

import android.net.Uri

sealed class ContractSelectResult {

    object Cancelled : ContractSelectResult()
    data class Selected(val uri: Uri?) : ContractSelectResult()

}
