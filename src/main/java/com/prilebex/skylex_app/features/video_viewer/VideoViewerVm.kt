/*
 * Holds the injected attachment and publishes it into state.video only when onFirstLoad runs.
 */
package com.prilebex.skylex_app.features.video_viewer

import com.prilebex.skylex_app.base.vm.BaseVm

class VideoViewerVm(
    private val video: VideoChatAttachment
) : BaseVm<VideoViewerState>() {
    override val state: VideoViewerState = VideoViewerState()

    fun onFirstLoad() {
        state.video.post(video)
    }
}
