/*
 * Records microphone audio as 16-bit mono PCM at 44.1 kHz, encodes it to AAC with MediaCodec and
 * writes each encoded frame to a file behind a 7-byte ADTS header. start suspends for the whole
 * recording: it builds the recorder, encoder and file stream, starts a one-second timer and runs a
 * read-encode-write loop until the recording job is cancelled through stop or cancel. A completion
 * handler on that job releases everything and picks a RecordResultEvent from how the job ended and
 * whether the file has bytes. Results and elapsed milliseconds go out through two broadcast
 * channels that callers subscribe to.
 */
package com.prilebex.i_audio_record.utils

import android.annotation.SuppressLint
import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioRecord
import android.media.AudioRecord.ERROR_BAD_VALUE
import android.media.AudioRecord.ERROR_INVALID_OPERATION
import android.media.AudioRecord.STATE_INITIALIZED
import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodec.CONFIGURE_FLAG_ENCODE
import android.media.MediaCodec.INFO_TRY_AGAIN_LATER
import android.media.MediaCodecInfo.CodecProfileLevel.AACObjectLC
import android.media.MediaFormat
import android.media.MediaFormat.KEY_AAC_PROFILE
import android.media.MediaFormat.KEY_BIT_RATE
import android.media.MediaFormat.KEY_CHANNEL_COUNT
import android.media.MediaFormat.KEY_MAX_INPUT_SIZE
import android.media.MediaFormat.KEY_MIME
import android.media.MediaFormat.KEY_SAMPLE_RATE
import android.media.MediaRecorder.AudioSource.MIC
import android.media.audiofx.AutomaticGainControl
import com.prilebex.base.log.SkylexLog.log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow

private const val SAMPLE_RATE = 44100
/**
 * Like SAMPLE_RATE_INDEX, only feeds the header; the recorder uses CHANNEL_IN_MONO and the encoder
 * a literal channel count of 1.
 */
private const val CHANNELS = 1
/**
 * Used only in createAdtsHeader, while SAMPLE_RATE configures the recorder and encoder, so
 * changing one does not change the other.
 */
private const val SAMPLE_RATE_INDEX = 4
private const val BIT_RATE: Int = 32000
private const val DEFAULT_ENCODER_TYPE = "audio/mp4a-latm"
private const val TIMER_PERIOD = 1000L
/**
 * Passed to dequeueInputBuffer, which takes microseconds, so the wait is 10 ms.
 */
private const val TIMEOUT = 10000L
/**
 * The completion handler compares the cancellation message with this to tell cancel from stop.
 */
private const val REASON_CANCELLATION = "cancel_record"

/**
 * No permission check happens here, so callers must hold the record-audio permission before start.
 */
@SuppressLint("MissingPermission")
class AudioRecordHelper {

    /**
     * Capacity 1, and each getChannel call opens its own subscription, which only sees events sent
     * after it was opened.
     */
    private val broadcastChannel = BroadcastChannel<RecordResultEvent>(1)
    private val timerChannel = BroadcastChannel<Long>(1)
    private val isRecordRunning = AtomicBoolean(false)
    /**
     * A placeholder until start stores the real scope job, so stop or cancel before any start only
     * cancels this unused Job.
     */
    private var recordingJob: Job = Job()
    /**
     * Minimum PCM buffer size; each read takes exactly this many bytes and it is also the
     * encoder's maximum input size.
     */
    private var bufferSize = 0

    private var audioRecord: AudioRecord? = null
    private var automaticGainControl: AutomaticGainControl? = null
    private var mediaCodec: MediaCodec? = null
    private var outputStream: OutputStream? = null
    private var startingTimeMillis: Long = 0L

    fun getChannel(): ReceiveChannel<RecordResultEvent> =
            broadcastChannel.openSubscription()

    fun getRecordTimer(): ReceiveChannel<Long> =
            timerChannel.openSubscription()

    private fun getDuration(): Long = System.currentTimeMillis() - startingTimeMillis

    @SuppressLint("MissingPermission")
    suspend fun start(file: File) {
        coroutineScope {
            // A second start while one is running returns at once without error.
            if (!isRecordRunning.compareAndSet(false, true)) return@coroutineScope
            try {
                init(file)
            } catch (e: Exception) {
                // Resets the flag and frees whatever init built before the failure, so a later
                // start can try again.
                isRecordRunning.set(false)
                releaseAll()
                throw e
            }
            recordingJob = this.coroutineContext[Job] ?: return@coroutineScope

            recordingJob.invokeOnCompletion { throwable ->
                isRecordRunning.compareAndSet(true, false)
                releaseAll()
                val hasFile: Boolean = file.exists() && file.length() > 0

                if (throwable is CancellationException) {
                    if (throwable.message == REASON_CANCELLATION) {
                        file.delete()
                        sendRecordResult(RecordResultEvent.Cancelled)
                    } else
                        if (hasFile) sendRecordResult(RecordResultEvent.Success(file, getDuration()))
                } else {
                    // Any ending other than cancellation, such as the IOException thrown below,
                    // reports Error if the file has bytes and EmptyFile otherwise.
                    if (hasFile) sendRecordResult(RecordResultEvent.Error)
                    else sendRecordResult(RecordResultEvent.EmptyFile)
                }
            }

            // The ticker child never finishes by itself, so this scope and start stay suspended
            // until the job is cancelled, even after the loop below has exited.
            startRecordTimer(this)
            try {
                mediaCodec?.start()
                audioRecord?.startRecording()
                startRecord()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                log("AudioRecordHelper error start record")
                // Fails the recording, so it ends with a result; AudioRecordInteractor catches
                // IOException.
                throw IOException(e)
            }
        }
    }

    fun stop() {
        recordingJob.cancel()
    }

    fun cancel() {
        recordingJob.cancel(CancellationException(REASON_CANCELLATION))
    }

    private fun init(file: File) {
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_IN_MONO, ENCODING_PCM_16BIT)
        // Fields are cleared first so an early return leaves no recorder or codec from an earlier
        // recording; if one creator returns null the later fields stay null and the loop in
        // startRecord breaks at its first null check.
        audioRecord = null
        mediaCodec = null
        outputStream = null
        audioRecord = createAudioRecord(bufferSize) ?: return
        mediaCodec = createMediaCodec(bufferSize) ?: return
        outputStream = FileOutputStream(file)
    }

    private fun sendRecordResult(resultEvent: RecordResultEvent) {
        // Runs outside the finished recording job, so the send can suspend until the capacity-1
        // buffer has room.
        GlobalScope.launch {
            broadcastChannel.send(resultEvent)
        }
    }

    private fun startRecordTimer(scope: CoroutineScope) {
        scope.launch {
            startingTimeMillis = System.currentTimeMillis()
            // Initial delay 0 gives an immediate tick, so subscribers see about 0, 1000, 2000 ms
            // and so on.
            ticker(TIMER_PERIOD, 0)
                    .consumeAsFlow()
                    .collect {
                        timerChannel.send(getDuration())
                    }
        }
    }

    private suspend fun startRecord() {
        coroutineScope {
            val bufferInfo = MediaCodec.BufferInfo()
            try {
                val audioRecordData = ByteArray(bufferSize)
                // Each pass reads one PCM chunk, queues it to the encoder and drains every encoded
                // frame ready so far; cancellation ends it at the next isActive check.
                while (isActive) {
                    for (i in audioRecordData.indices) {
                        audioRecordData[i] = 0
                    }
                    val audioRecord = this@AudioRecordHelper.audioRecord ?: break
                    val mediaCodec = this@AudioRecordHelper.mediaCodec ?: break
                    // Draining happens only after a full read, so a short or failed read skips
                    // output for that pass.
                    if (handleCodecInput(audioRecordData, audioRecord, mediaCodec, isActive)) {
                        val localMediaCodec = this@AudioRecordHelper.mediaCodec ?: break
                        val localOutputStream = this@AudioRecordHelper.outputStream ?: break
                        handleCodecOutput(localMediaCodec, bufferInfo, localOutputStream)
                    }
                }
            } catch (e: IOException) {
                // A write failure only ends the loop; the recording ends, with a result, once stop
                // or cancel is called.
                log("AudioRecordHelper error record output")
            } finally {
                releaseAll()
            }
        }
    }

    private fun releaseAll() {
        automaticGainControl?.release()
        automaticGainControl = null
        // Encoder and recorder are stopped before release, and their exceptions are swallowed so
        // the stream close below still runs.
        try {
            mediaCodec?.stop()
            audioRecord?.stop()
            mediaCodec?.release()
            audioRecord?.release()
        } catch (e: Exception) {
        }
        try {
            outputStream?.close()
        } catch (e: IOException) {
            log("AudioRecordHelper error close outputStream")
        }
    }

    private fun createAudioRecord(bufferSize: Int): AudioRecord? {
        // The internal buffer is ten times the read size; for example, with a minimum of 3584
        // bytes it holds 35840, leaving slack while the encoder catches up.
        val audioRecord = AudioRecord(MIC, SAMPLE_RATE, CHANNEL_IN_MONO, ENCODING_PCM_16BIT, bufferSize * 10)

        if (audioRecord.state != STATE_INITIALIZED) {
            log("AudioRecordHelper error createAudioRecord")
            return null
        }
        // The gain control is tied to this recorder's session and is released first in releaseAll.
        if (AutomaticGainControl.isAvailable()) {
            automaticGainControl = AutomaticGainControl.create(audioRecord.audioSessionId)
            automaticGainControl?.setEnabled(true)
        }
        return audioRecord
    }

    private fun createMediaCodec(bufferSize: Int): MediaCodec? {
        // Throws before the try when no encoder exists; that escapes through init to start, which
        // releases and rethrows.
        val mediaCodec: MediaCodec = MediaCodec.createEncoderByType(DEFAULT_ENCODER_TYPE)
        val mediaFormat = MediaFormat()
        mediaFormat.setString(KEY_MIME, DEFAULT_ENCODER_TYPE)
        mediaFormat.setInteger(KEY_SAMPLE_RATE, SAMPLE_RATE)
        mediaFormat.setInteger(KEY_CHANNEL_COUNT, 1)
        mediaFormat.setInteger(KEY_MAX_INPUT_SIZE, bufferSize)
        mediaFormat.setInteger(KEY_BIT_RATE, BIT_RATE)
        mediaFormat.setInteger(KEY_AAC_PROFILE, AACObjectLC)
        try {
            mediaCodec.configure(mediaFormat, null, null, CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            mediaCodec.release()
            log("AudioRecordHelper error createMediaCodec")
            return null
        }
        return mediaCodec

    }

    private fun handleCodecInput(audioRecordData: ByteArray, audioRecord: AudioRecord, mediaCodec: MediaCodec, running: Boolean): Boolean {
        val length: Int = audioRecord.read(audioRecordData, 0, audioRecordData.size)
        // Any length other than bufferSize, negative error codes included, returns false and the
        // chunk is dropped.
        if (length == ERROR_BAD_VALUE || length == ERROR_INVALID_OPERATION || length != bufferSize) {
            if (length != bufferSize) {
                return false
            }
        }
        val codecInputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT)
        // When no input buffer frees up within TIMEOUT the chunk is dropped, yet true is returned
        // so pending output is still drained.
        if (codecInputBufferIndex >= 0) {
            val codecBuffer = mediaCodec.getInputBuffer(codecInputBufferIndex)
                    ?: return false
            codecBuffer.clear()
            codecBuffer.put(audioRecordData)
            mediaCodec.queueInputBuffer(codecInputBufferIndex, 0, length, 0, if (running) 0 else BUFFER_FLAG_END_OF_STREAM)
        }
        return true
    }

    private fun handleCodecOutput(mediaCodec: MediaCodec, bufferInfo: MediaCodec.BufferInfo, outputStream: OutputStream) {
        // A timeout of 0 polls without blocking; the loop ends only on INFO_TRY_AGAIN_LATER, and
        // other negative results are skipped and polled again.
        var codecOutputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)
        while (codecOutputBufferIndex != INFO_TRY_AGAIN_LATER) {
            if (codecOutputBufferIndex >= 0) {
                val encodedData = mediaCodec.getOutputBuffer(codecOutputBufferIndex) ?: return
                encodedData.position(bufferInfo.offset)
                encodedData.limit(bufferInfo.offset + bufferInfo.size)

                // Codec-config buffers are not written; every other frame gets its own header
                // sized from bufferInfo.size.
                if (bufferInfo.flags and BUFFER_FLAG_CODEC_CONFIG != BUFFER_FLAG_CODEC_CONFIG) {
                    outputStream.write(createAdtsHeader(bufferInfo.size))
                    val data = ByteArray(encodedData.remaining())
                    encodedData.get(data)
                    outputStream.write(data)
                }

                encodedData.clear()
                mediaCodec.releaseOutputBuffer(codecOutputBufferIndex, false)
            }
            codecOutputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)
        }
    }

    private fun createAdtsHeader(length: Int): ByteArray {
        // The length field counts the 7 header bytes too: a 200-byte frame gives 207, so byte 3
        // gets bits 0, byte 4 gets 207 shr 3 = 25, and byte 5 gets (7 shl 5) or 0x1F = 0xFF.
        val frameLength = length + 7
        val adtsHeader = ByteArray(7)
        adtsHeader[0] = 0xFF.toByte()
        adtsHeader[1] = 0xF1.toByte()
        adtsHeader[2] = (adtsHeader[2].toInt() or (AACObjectLC - 1 shl 6)).toByte()
        adtsHeader[2] = (adtsHeader[2].toInt() or (SAMPLE_RATE_INDEX shl 2)).toByte()
        adtsHeader[2] = (adtsHeader[2].toInt() or (CHANNELS shr 2)).toByte()
        // With CHANNELS = 1, byte 2 gets 1 shr 2 = 0 and byte 3 gets (1 and 3) shl 6 = 0x40.
        adtsHeader[3] = (adtsHeader[3].toInt() or (CHANNELS and 3 shl 6)).toByte()
        adtsHeader[3] = (adtsHeader[3].toInt() or (frameLength shr 11 and 3)).toByte()
        adtsHeader[4] = (frameLength shr 3 and 0xFF).toByte()
        adtsHeader[5] = (adtsHeader[5].toInt() or (frameLength and 7 shl 5)).toByte()
        adtsHeader[5] = (adtsHeader[5].toInt() or 0x1F).toByte() // buffer fullness
        adtsHeader[6] = 0xFC.toByte()
        return adtsHeader
    }
}
