/*
 * Declares a suspending fetch of support ids, wrapped in a success-or-error result.
 */
package com.prilebex.i_support.repository.data_source.remote

import com.prilebex.base.utils.RequestResult

internal interface RemoteSupportSource {

    suspend fun getSupportIds(): RequestResult<List<String>>

}
