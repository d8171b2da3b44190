/*
 * Streams the contents at a URL into a local file and reports progress as bytes arrive. Copying
 * stops once the calling coroutine scope is no longer active. Any exception while opening or
 * copying is not thrown to the caller; it cancels the receiver scope with that exception as the
 * cause.
 */
package com.example.i_upload

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

const val BUFFER_SIZE = 4_096

/**
 * onProgress receives the running total of bytes written, not the size of each chunk; for example,
 * chunks of 4096 and then 1000 bytes report 4096 and then 5096.
 */
fun CoroutineScope.downloadFile(
    remoteTarget: String,
    localTarget: File,
    bufferSize: Int = BUFFER_SIZE,
    onProgress: (Long) -> Unit
) {
    try {
        val urlTarget = URL(remoteTarget)
        val connection = urlTarget.openConnection()

        var streamSize = 0L
        connection.getInputStream().use { inputStream ->
            FileOutputStream(localTarget).use { outputStream ->
                val buffer = ByteArray(bufferSize)

                while (true) {
                    val len = inputStream.read(buffer)
                    if (len == -1) {
                        break
                    } else if (isActive) {
                        streamSize += len
                        outputStream.write(buffer, 0, len)
                        onProgress.invoke(streamSize)
                    } else {
                        // Scope was cancelled: stop reading
                        inputStream.close()
                        break
                    }
                }

            }
        }

    } catch (e: Exception) {
        cancel("now found", e)
    }
}
