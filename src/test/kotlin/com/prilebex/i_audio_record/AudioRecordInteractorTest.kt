/*
 * Starts an audio recording on an IO thread and waits for the first tick of the recording timer.
 * It then cancels the recording and expects RecordResultEvent.Cancelled on the result channel,
 * with no files left in the cache's audio directory.
 */
package com.prilebex.i_audio_record

import com.prilebex.base.utils.file.FileHelper
import com.prilebex.i_audio_record.utils.AudioRecordHelper
import com.prilebex.i_audio_record.utils.RecordResultEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
class AudioRecordInteractorTest {

    @Test
    fun cancelledRecordingDeletesItsFile() = runBlocking {
        // the device's AAC encoder, as a codec passing the samples through
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { input, output -> output.put(input) })
        val context = RuntimeEnvironment.getApplication()
        val recorder = AudioRecordInteractor(FileHelper(context), AudioRecordHelper())
        val results = recorder.resultChannel
        // The 10 s timeout bounds the whole exchange, so a tick or result that never arrives fails
        // the test instead of hanging it.
        val cancelled = withTimeout(10_000) {
            val timer = recorder.recordTimer
            val recording = launch(Dispatchers.IO) { recorder.startRecording() }
            timer.receive() // the timer's first tick: recording has started
            // Later ticks are no longer received here once the timer channel is cancelled.
            timer.cancel()
            // Lets the recording run for 200 ms before it is cancelled.
            delay(200)
            recorder.cancelRecording()
            // Waits for startRecording to return, so the file work is finished before the result
            // and the directory are checked.
            recording.join()
            results.receive()
        }
        assertEquals(RecordResultEvent.Cancelled, cancelled)
        // listFiles() returns null when the audio directory is missing, so the !! also requires
        // the directory to exist.
        assertEquals(emptyList<File>(), File(context.cacheDir, "audio").listFiles()!!.toList())
    }
}
