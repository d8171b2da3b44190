package com.prilebex.base.utils.file

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File

private const val UPLOAD_DIR = "upload"

object FileUtils {

    /**
     * An empty file "$fileName$ext" in the cache's upload folder; a file of that name is replaced.
     * ext keeps its dot. Only the last segment counts when fileName is a path.
     */
    fun createTempUploadFile(context: Context, fileName: String, ext: String): File {
        val dir = File(context.cacheDir, UPLOAD_DIR).apply { mkdirs() }
        return File(dir, File("$fileName$ext").name).apply {
            delete()
            createNewFile()
        }
    }

    /**
     * The duration of an audio or video file in milliseconds, 0 when it can't be read.
     */
    fun getMediaDuration(context: Context, file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, Uri.fromFile(file))
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }
}
