package com.prilebex.i_messages.request

/***
 * LastMessageTimeRequest
 *
 * A data class to represent the timestamp of the last message sent.
 *
 * @param seconds the seconds part of the timestamp
 * @param nanoseconds the nanoseconds part of the timestamp
 */
data class LastMessageTimeRequest(
    val seconds : Long,
    val nanoseconds : Int,
)
