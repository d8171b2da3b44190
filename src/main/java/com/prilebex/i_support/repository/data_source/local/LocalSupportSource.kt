/*
 * Declares synchronous reading and full replacement of the locally stored support id list.
 */
package com.prilebex.i_support.repository.data_source.local

internal interface LocalSupportSource {
    fun getSupportIds(): List<String>
    fun updateSupportIds(ids: List<String>)
}
