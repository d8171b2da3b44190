/*
 * Holds one string constant for the support id key.
 */
package com.prilebex.i_support

object SupportDocumentConstants {
    const val SUPPORT_ID = "support_id"
}
