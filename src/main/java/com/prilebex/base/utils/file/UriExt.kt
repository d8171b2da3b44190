/*
 * Resolves a content Uri to a filesystem path or display name by querying the content resolver for
 * one column and falling back to the Uri's own path when the query yields nothing. The image-path
 * lookup writes the picture into a cache JPEG when the row has no path. The file-path lookup
 * rewrites document-style Uri paths onto emulated storage and, if that file does not exist, copies
 * the stream into a temp upload file. Each cursor is closed after its single read, and every
 * lookup returns "" rather than null.
 */
package com.prilebex.base.utils.file

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

const val DEFAULT_TEMP_FILE_NAME = "image.jpg"

// /document/raw:/storage/...
private const val DOCUMENT_PATH = "/document/raw:"

// /document/primary:/storage/...
private const val DOCUMENT_PATH_2 = "/document/primary:"
private const val STORAGE_PATH = "storage/emulated/0"

fun Uri.getImageRealPath(context: Context): String {
    var imageRealPath = ""
    val strArrProjection = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = context.applicationContext.contentResolver
        .query(this, strArrProjection, null, null, null)
    if (cursor == null) {
        imageRealPath = this.path ?: ""
    } else {
        val hasRow = cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndexOrThrow(strArrProjection[0])
        // A missing row falls back to the Uri path, while a null column value decodes the image
        // and writes it to the fixed cache file name, replacing whatever an earlier call left
        // there.
        imageRealPath = columnIndex.takeIf { it > -1 && hasRow }?.let {
            cursor.getString(it) ?: createTempBitmap(context, DEFAULT_TEMP_FILE_NAME)
        } ?: this.path
        imageRealPath = imageRealPath ?: ""
        cursor.close()
    }
    return imageRealPath
}


fun Uri.getFileRealPath(context: Context): String {
    val strArrProjection = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = context.applicationContext.contentResolver
        .query(this, strArrProjection, null, null, null)

    val documentFilePath = if (cursor == null) "" else {
        val hasRow = cursor.moveToFirst()
        val columnIndex =
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        // Yields "" when there is no row or a null value, so normalizeFilePath rebuilds the path
        // from the Uri instead.
        val result = columnIndex.takeIf { it > -1 && hasRow }?.let { cursor.getString(it) } ?: ""
        cursor.close()
        result
    }

    val finalFilePath = normalizeFilePath(documentFilePath, this.path ?: "")

    // A path that is not on disk, such as a provider-only document, is replaced by a local copy of
    // its content.
    if (File(finalFilePath).exists().not()) {
        return cloneFileAndGetPath(this, context)
    }
    return finalFilePath
}

/**
 * Returns the DISPLAY_NAME column, else the Uri path, else "".
 */
fun Uri.getFullFileName(context: Context): String {
    var imageRealPath = ""
    val strArrProjection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)
    val cursor = context.applicationContext.contentResolver
        .query(this, strArrProjection, null, null, null)
    if (cursor == null) {
        imageRealPath = this.path ?: ""
    } else {
        val hasRow = cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndexOrThrow(strArrProjection[0])
        imageRealPath = columnIndex.takeIf { it > -1 && hasRow }?.let {
            cursor.getString(it)
        } ?: this.path
        imageRealPath = imageRealPath ?: ""
        cursor.close()
    }
    return imageRealPath
}

fun Uri.createTempBitmap(context: Context, tempFileName: String): String {
    val bitmap =
        MediaStore.Images.Media.getBitmap(context.contentResolver, this)
    val file: File = saveTempBitmap(bitmap, tempFileName, context)
    return file.absolutePath
}

/**
 * Removes and recreates the file, so each call leaves only the new image.
 */
fun saveTempBitmap(bitmap: Bitmap, fileName: String, context: Context): File {
    val file = File(context.cacheDir, fileName).apply {
        if (exists()) {
            delete()
        }
        createNewFile()
    }

    // Compresses into memory at JPEG quality 80 first, then writes the whole byte array in one
    // call.
    val bitmapData = ByteArrayOutputStream().use { stream ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        stream.toByteArray()
    }

    FileOutputStream(file).use { it.write(bitmapData) }
    return file
}


private fun cloneFileAndGetPath(uri: Uri, context: Context): String {
    val fullFileName = uri.getFullFileName(context)
    // The extension keeps its dot, so "report.pdf" gives ".pdf" and "report", "a.tar.gz" gives
    // ".gz", and a name with no dot gives "" and the whole name.
    val fileExtension = fullFileName.lastIndexOf(".").let { if (it < 0) "" else fullFileName.substring(it) }
    val fileName = fullFileName.removeSuffix(fileExtension)
    val file = FileUtils.createTempUploadFile(
        context = context,
        fileName = fileName, ext = fileExtension,
    )

    // If openInputStream returns null, nothing is copied, but the output stream still opens and
    // truncates the file, and its path is returned.
    context.contentResolver.openInputStream(uri).use { input ->
        FileOutputStream(file).use { output ->
            input?.copyTo(output, 4096)
        }
    }
    return file.absolutePath
}

private fun normalizeFilePath(path: String, uriPath: String): String {
    var filePath = path
    if (filePath.isEmpty()) {
        // For example, "/document/raw:/storage/emulated/0/a.pdf" becomes
        // "/storage/emulated/0/a.pdf", which already contains the storage prefix; a path without
        // it gets the prefix put in front.
        filePath = uriPath.replace(DOCUMENT_PATH, "").replace(DOCUMENT_PATH_2, "")
        if (filePath.contains(STORAGE_PATH, ignoreCase = true).not()) {
            filePath = "${STORAGE_PATH}${filePath}"
        }
    }
    return filePath
}
