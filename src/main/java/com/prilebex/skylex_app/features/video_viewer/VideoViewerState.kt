/*
 * Observable view state holding the video attachment that VideoViewerVm posts on first load.
 */
package com.prilebex.skylex_app.features.video_viewer

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class VideoViewerState : BaseVmState() {
    val video: AbstractObservableProperty<VideoChatAttachment> = AbstractObservableProperty()
}
