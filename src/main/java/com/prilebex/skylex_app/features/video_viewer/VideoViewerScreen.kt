/*
 * Navigation route that opens VideoViewerFragment for the given attachment.
 */
package com.prilebex.skylex_app.features.video_viewer

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route

data class VideoViewerScreen(
    val attachment: VideoChatAttachment
) : Route() {
    override fun getFragment(): Fragment = VideoViewerFragment.getInstance(attachment)

    /**
     * The key is fixed, so it is identical for every attachment.
     */
    override fun getScreenKey(): String = "VideoViewerFragment"

}
