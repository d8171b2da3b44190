/*
 * Callback that receives progress updates while an outgoing attachment uploads.
 */
package com.prilebex.skylex_app.features.chat.controller

interface OutcomingUploadingAttachment {
    fun onProgressUpdate(progress: Int)
}
