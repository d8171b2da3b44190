/*
 * Navigation route for the video call, which builds the fragment for its call mode.
 */
package com.prilebex.skylex_app.features.video_call

import androidx.fragment.app.Fragment
import com.prilebex.navigation.Route
import com.prilebex.skylex_app.features.call.CallMode

class VideoCallScreen(private val mode: CallMode): Route() {
    override fun getFragment(): Fragment = VideoCallFragment.getInstance(mode)

    /**
     * The key is the same for every call mode.
     */
    override fun getScreenKey(): String = "VideoCallFragment"
}
