/*
 * Creates a temporary audio file and starts the helper recording into it, while stop and cancel go
 * straight to the helper. Results and timer values come from the helper's channels, fetched on
 * each property access. deleteAudioFileIfTooShort discards recordings under the minimum duration.
 */
package com.prilebex.i_audio_record

import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.i_audio_record.utils.RecordResultEvent
import java.io.File
import java.io.IOException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

private const val DEFAULT_MIN_MESSAGE_DURATION = 1000

class AudioRecordInteractor(
    private val fileHelper: FileHelper,
    private val audioRecordHelper: AudioRecordHelper
) {

    val resultChannel: ReceiveChannel<RecordResultEvent>
        get() = audioRecordHelper.getChannel()

    val recordTimer: ReceiveChannel<Long>
        get() = audioRecordHelper.getRecordTimer()

    suspend fun startRecording() {
        coroutineScope {
            val file = createFile()
            startRecord(file)
        }
    }

    fun stopRecording() {
        audioRecordHelper.stop()
    }

    fun cancelRecording() {
        audioRecordHelper.cancel()
    }

    fun deleteAudioFileIfTooShort(duration: Long, file: File): Boolean {
        // The comparison is strict: a duration of 999 deletes the file and returns true, while
        // exactly 1000 keeps it and returns false.
        val isTooShort = duration < DEFAULT_MIN_MESSAGE_DURATION
        if (isTooShort) {
            if (file.exists()) {
                file.delete()
            }
        }
        // Returns whether the recording was too short, whether or not a file existed to delete.
        return isTooShort
    }

    private suspend fun startRecord(file: File) {
        try {
            audioRecordHelper.start(file)
        } catch (e: IOException) {
            SkylexLog.log("AudioRecordInteractor audioRecordHelper start error")
        }
    }

    private fun createFile(): File {
        return fileHelper.createTempAudioFile()
    }
}
