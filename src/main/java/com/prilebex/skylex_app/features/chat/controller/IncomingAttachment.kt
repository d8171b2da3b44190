/*
 * Callback for a row's incoming attachment: download progress and cancellation.
 */
package com.prilebex.skylex_app.features.chat.controller

interface IncomingAttachment {

    fun onProgressUpdate(progress: Int)

    fun onDownloadCancelled()
}
