/*
 * Serves support ids from a soft-referenced in-memory copy and reloads it from storage once the
 * garbage collector has cleared it. Updates write to storage first and then replace the cached
 * list.
 */
package com.prilebex.i_support.repository.data_source.local

import com.prilebex.database.supports.SupportsStorage

import java.lang.ref.SoftReference

internal class LocalSupportSourceImpl(private val storage: SupportsStorage) : LocalSupportSource {

    private var inMemoryIds: SoftReference<List<String>> = SoftReference(null)

    override fun getSupportIds(): List<String> {
        // The referent is read once into a local, so a collection between the null check and the
        // return cannot produce null.
        var ids = inMemoryIds.get()
        if (ids == null) {
            ids = storage.get()
            inMemoryIds = SoftReference(ids)
        }
        return ids
    }

    override fun updateSupportIds(ids: List<String>) {
        storage.put(ids)
        inMemoryIds = SoftReference(ids)
    }


}
