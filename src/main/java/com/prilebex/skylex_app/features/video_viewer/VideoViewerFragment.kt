/*
 * Shows one video chat attachment full screen, taking it from the fragment arguments. The view
 * model is built from that attachment. Each value of its video state builds the toolbar and a new
 * VideoPlayerController over the layout's views. Window insets become padding on the root view. A
 * sensor orientation helper then rotates the controls bar and the player, and hides the toolbar in
 * landscape.
 */
package com.prilebex.skylex_app.features.video_viewer

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.prilebex.base.message.MessageController
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import kotlinx.android.synthetic.main.fragment_video_viewer.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoViewerFragment : BaseFragment<VideoViewerState>(R.layout.fragment_video_viewer) {

    companion object {
        const val TAG = "VideoViewerFragment"
        private const val ARG_VIDEO = "arg_video"

        /**
         * The attachment is stored as a Parcelable under ARG_VIDEO, and the vm delegate casts it
         * back. A fragment made without this factory fails when vm is first used.
         */
        fun getInstance(
            video: VideoChatAttachment
        ) = VideoViewerFragment().apply {
            arguments = bundleOf(ARG_VIDEO to video)
        }
    }

    private val messageController: MessageController by inject()
    private val vm: VideoViewerVm by viewModel {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_VIDEO) as VideoChatAttachment)
    }
    private val sensorOrientationHelper: SensorOrientationHelper by inject()

    private var videoPlayerController: VideoPlayerController? = null

    override val statusBarColor = R.color.black_10

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // onFirstLoad runs only on a fresh start, not when the fragment is restored from saved
        // state.
        if (savedInstanceState == null) vm.onFirstLoad()
        hideKeyboard()
        initInsets()
        bindProperties()
        sensorOrientationHelper.bind(this, ::onOrientationChanged)
    }

    /**
     * Each emission of the video value rebuilds the toolbar and replaces the controller held in
     * videoPlayerController.
     */
    private fun bindProperties() = bind(vm.state.video) {
        initToolbar(it)
        initPlayer(it)
    }

    /**
     * The insets listener is removed before super, and the controller reference is dropped
     * together with the views it was given.
     */
    override fun onDestroyView() {
        v_root.clearInsetsListener()
        super.onDestroyView()
        videoPlayerController = null
    }

    private fun initInsets() {
        v_root.doOnApplyWindowInsets { view, insets ->
            view.setPadding(
                view.paddingLeft,
                insets.systemWindowInsetTop,
                view.paddingRight,
                insets.systemWindowInsetBottom
            )

            // The lambda's last expression zeroes top and bottom, since the root padding already
            // takes them up.
            insets.updateSystemWindowInsets(bottom = 0, top = 0)
        }
    }

    private fun initPlayer(video: VideoChatAttachment) {
        videoPlayerController = VideoPlayerController(
            videoView = v_video,
            textLeft = tv_start,
            textRight = tv_end,
            playButton = btn_play,
            seekBar = v_seek,
            loader = v_loader,
            controlsView = v_controls,
            videoAttachment = video.attachment,
            messageController = messageController
        ).apply {
            bind(this@VideoViewerFragment)
        }
    }

    private fun initToolbar(video: VideoChatAttachment) = SkylexToolbar(
        ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            title(video.sender.name)
            subtitle(with(DateFormatterExt) { formatChatRoomTime(video.messageTime.milliseconds) })
            elevate(2)
            // The navigation button only calls vm.exit(); leaving the screen is left to the view
            // model.
            onClickNavigationListener = {
                vm.exit()
            }
        }
    ).apply()

    private fun onOrientationChanged(orientation: VideoOrientation) {
        when (orientation) {
            is VideoOrientation.Portrait -> renderPortraitOrientation()
            is VideoOrientation.LandscapeLeft,
            is VideoOrientation.LandscapeRight -> renderLandscapeOrientation(
                orientation
            )
        }
    }

    private fun renderPortraitOrientation() {
        toolbar.isVisible = true
        // Portrait restores the full root width and clears the rotation and translations left by
        // landscape.
        v_controls.updateLayoutParams { width = v_root.width }
        v_controls.apply {
            rotation = 0f
            translationX = 0f
            translationY = 0f
        }
        // Both calls are null-safe because an orientation change can arrive before initPlayer has
        // run, or after onDestroyView has cleared the controller.
        videoPlayerController?.rotate(VideoOrientation.Portrait())
    }

    private fun renderLandscapeOrientation(
        orientation: VideoOrientation
    ) {
        toolbar.isVisible = false
        // In landscape the bar lies along the root's height inside its padding. For example,
        // height 2000 with padding 80 and 120 gives a width of 1800.
        val shift = (v_root.height - v_root.paddingTop - v_root.paddingBottom)
        v_controls.updateLayoutParams { width = shift }
        v_controls.rotation = orientation.angle
        // Controls rotate around their centre, so move them back to the screen edge
        v_controls.translationX = -shift / 2f + v_controls.height / 2f + when (orientation) {
            is VideoOrientation.LandscapeRight -> v_root.width - v_controls.height
            else -> 0
        }
        // With shift 1800 and a bar height of 200, both offsets begin at -900 + 100 = -800. This
        // moves the rotated bar's centre to the edge. LandscapeRight also adds root width minus
        // 200 to X, so the bar sits at the far side.
        v_controls.translationY = -shift / 2f + v_controls.height / 2f

        videoPlayerController?.rotate(orientation)
    }
}
