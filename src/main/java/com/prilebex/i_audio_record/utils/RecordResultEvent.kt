/*
 * Possible endings of one recording: a file with its duration in milliseconds, an error, a cancel,
 * or an empty file.
 */
package com.prilebex.i_audio_record.utils

import java.io.File

sealed class RecordResultEvent {
    data class Success(val file: File, val duration: Long) : RecordResultEvent()
    object Error : RecordResultEvent()
    object Cancelled : RecordResultEvent()
    object EmptyFile : RecordResultEvent()
}
