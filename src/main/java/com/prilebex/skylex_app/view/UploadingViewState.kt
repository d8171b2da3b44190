/*
 * Four attachment states that UploadingView maps to icons and preview visibility.
 */
package com.prilebex.skylex_app.view

sealed class UploadingViewState {
    object ImageProgress : UploadingViewState()
    object FileProgress : UploadingViewState()
    object FileReady : UploadingViewState()
    object FileNotDownloaded : UploadingViewState()
}
