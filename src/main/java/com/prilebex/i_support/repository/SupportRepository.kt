/*
 * Contract for local support ids, their remote sync, and two stored values that can be read and
 * written.
 */
package com.prilebex.i_support.repository

import com.prilebex.base.utils.RequestResult

interface SupportRepository {
    val localSupportIds: List<String>

    suspend fun syncLocalSupportIds(): RequestResult<List<String>>

    var countOfTimesAppOpened: Int

   var firstLogIn : Boolean
}
