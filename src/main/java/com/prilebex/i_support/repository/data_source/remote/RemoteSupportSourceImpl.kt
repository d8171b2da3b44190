/*
 * Reads every document in the Firestore support_ids collection and maps each one to its support_id
 * string, keeping document order. A failed snapshot passes its error through unchanged.
 */
package com.prilebex.i_support.repository.data_source.remote

import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.base.utils.RequestResult
import com.prilebex.firebase.getSnapshot
import com.prilebex.firebase.takeString

internal class RemoteSupportSourceImpl(private val database: FirebaseFirestore) : RemoteSupportSource {

    override suspend fun getSupportIds(): RequestResult<List<String>> {
        val supportsReference = database.collection("support_ids")
        // The error is wrapped again because the snapshot result and the id list result have
        // different type parameters, so the original object cannot be returned as is.
        return when (val result = supportsReference.getSnapshot()) {
            is RequestResult.Success -> {
                val ids = result.data.documents.map {
                    it.takeString("support_id")
                }
                RequestResult.Success(ids)
            }
            is RequestResult.Error -> RequestResult.Error(result.error)
        }
    }
}
