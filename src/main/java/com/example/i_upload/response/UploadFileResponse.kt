/*
 * Pairs a remote name with a remote path as one immutable value.
 */
package com.example.i_upload.response

data class UploadFileResponse(
    val remoteName: String,
    val remotePath: String
)
