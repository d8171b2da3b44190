/*
 * Callbacks for reporting upload results and finished downloads, and for adding media files to the
 * gallery.
 */
package com.example.i_upload

import com.example.i_upload.data.UploadingProgress

import java.io.File

interface UploadFeatureRequest {

    fun onFileUploaded(result: UploadingProgress)

    fun onFileDownloaded(messageId: String, roomId: String, localPath: String)

    fun addMediaToGallery(file: File)
}
