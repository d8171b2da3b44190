/*
 * Lets a view holder apply partial-update payloads instead of a full rebind.
 */
package com.prilebex.skylex_app.utils

interface PayloadViewHolder {
    fun bindPayload(payloads: List<Any>)
}
