package com.prilebex.base.utils.file

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val IMAGE_PREFIX = "IMG_"
private const val IMAGE_EXTENSION = ".jpg"
private const val FILE_PREFIX = "FILE_"
private const val AUDIO_PREFIX = "AUDIO_"
// AudioRecordHelper writes AAC frames with ADTS headers.
private const val AUDIO_EXTENSION = ".aac"
private const val IMAGES_DIR = "images"
private const val AUDIO_DIR = "audio"

/**
 * Makes the app's files. Each create* call makes a new empty file with a unique name. Downloads
 * and copies go to the app's external files folder (its internal one when that is missing); camera
 * and normalized images and voice recordings go to the cache ("images/" is what the FileProvider
 * serves).
 */
class FileHelper(private val context: Context) {

    fun createTempDownloadImage(): File =
        createFile(externalDir(Environment.DIRECTORY_PICTURES), IMAGE_PREFIX, IMAGE_EXTENSION)

    /**
     * extension keeps its dot (".pdf"), as MessageAttachment.getExtension gives it; null gives a
     * file with no extension.
     */
    fun createTempDownloadFile(extension: String?): File =
        createFile(externalDir(Environment.DIRECTORY_DOWNLOADS), FILE_PREFIX, extension.orEmpty())

    fun createTempAudioFile(): File = createFile(cacheDir(AUDIO_DIR), AUDIO_PREFIX, AUDIO_EXTENSION)

    fun createTempImageFile(): File = createFile(cacheDir(IMAGES_DIR), IMAGE_PREFIX, IMAGE_EXTENSION)

    /**
     * Copies the content behind the Uri into a file named as its display name, replacing a file of
     * that name. Null when the content can't be read or written.
     */
    suspend fun copyUriToLocalExternalFile(uri: Uri): File? = withContext(Dispatchers.IO) {
        runCatching {
            val target = File(externalDir(Environment.DIRECTORY_DOWNLOADS), File(uri.getFullFileName(context)).name)
            context.contentResolver.openInputStream(uri)!!.use { input ->
                target.outputStream().use { input.copyTo(it) }
            }
            target
        }.getOrNull()
    }

    private fun externalDir(type: String): File =
        (context.getExternalFilesDir(type) ?: File(context.filesDir, type)).apply { mkdirs() }

    private fun cacheDir(name: String): File = File(context.cacheDir, name).apply { mkdirs() }

    private fun createFile(dir: File, prefix: String, suffix: String): File =
        File.createTempFile(prefix, suffix, dir)
}
