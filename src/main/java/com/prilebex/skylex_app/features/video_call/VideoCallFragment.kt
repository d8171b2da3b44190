/*
 * Runs the video call screen. It asks for camera, microphone and phone-state permissions, starts
 * the view model once they are granted, and then redraws the layout whenever the view model's call
 * state changes. bindProperties subscribes to the state values: call phase, duration, avatar, the
 * local and remote video tracks and mirroring. The set…State helpers show or hide views for each
 * phase. Button clicks go to the view model, and several buttons swap their own icon based on the
 * Boolean it returns. The host activity is kept as a WindowStateToggle from onAttach to onDetach
 * to switch full screen on during the call and back afterwards.
 */
package com.prilebex.skylex_app.features.video_call

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.imageview.ShapeableImageView
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindText
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.audio.AudioManagerHelper
import com.prilebex.skylex_app.features.call.CallActivity
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallState
import com.prilebex.skylex_app.features.call.CallingState
import com.prilebex.skylex_app.features.main.WindowStateToggle
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import com.twilio.video.VideoView
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoCallFragment : BaseFragment<CallState>(R.layout.fragment_video_call) {
    companion object {
        private const val ARG_MODE = "arg_video_call_mode"
        const val TAG = "VideoCallFragment"

        /**
         * The mode travels in the arguments bundle so that the vm delegate can read it back under
         * ARG_MODE.
         */
        fun getInstance(mode: CallMode) = VideoCallFragment().apply {
            arguments = bundleOf(ARG_MODE to mode)
        }
    }

    private val audioManagerHelper: AudioManagerHelper by inject()
    /**
     * requireArguments throws if the fragment was built without arguments. A mode that is not
     * CallMode.OnUserVideoCall reaches the view model as null through the as? cast.
     */
    private val vm: VideoCallVm by viewModel { parametersOf(requireArguments().getParcelable<Parcelable>(ARG_MODE) as? CallMode.OnUserVideoCall) }
    private var windowStateToggle: WindowStateToggle? = null

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires.
     */
    private val videoCallPermissionResult: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.all { it.value }) {
                vm.onFirstLoad()
                vm.onPermissionsGranted()
            }
        }


    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initListeners()
        bindProperties()
        // Reassigned on every afterCreate, including after recreation, so the callback calls
        // requireActivity on the current host. It closes the task only when that host is a
        // CallActivity.
        vm.finishIfCallActivity = {
            if (requireActivity() is CallActivity) {
                requireActivity().finishAndRemoveTask()
            }
        }

        // On recreation the permission check and first load are skipped. Listeners and bindings
        // were already reattached above.
        if (recreated) return

        // Both helper checks must pass to start at once. Otherwise all three permissions are
        // requested together and the launcher callback starts the view model.
        if (PermissionsHelper.hasCameraPermissions(this) && PermissionsHelper.hasCallPermissions(this)) {
            vm.onFirstLoad()
            vm.onPermissionsGranted()
            bindProperties()
        } else {
            requestPermissions()
        }
    }

    private fun requestPermissions() {
        return videoCallPermissionResult.launch(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
            )
        )
    }

    /**
     * Only the toolbar and the two video views change here. The accept label, avatar and status
     * text keep whatever visibility the previous state gave them.
     */
    private fun setIdleState() {
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.primaryVideoView).visibility = View.GONE
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).visibility = View.GONE
    }

    private fun setInProgressState() {
        requireView().findViewById<TextView>(R.id.tw_accept_video_call).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tw_video_call_add).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<VideoView>(R.id.primaryVideoView).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).visibility = View.VISIBLE
        requireView().findViewById<ShapeableImageView>(R.id.recepient_avatar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.video_status_tv).visibility = View.GONE
        // The toggle is null when the fragment is not attached, and then the screen mode is left
        // unchanged.
        windowStateToggle?.setFullScreenForVideoCall()
    }

    private fun setIncomingState(recipientName: StateValue<String>) {
        requireView().findViewById<TextView>(R.id.tw_accept_video_call).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tw_video_call_add).visibility = View.GONE
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.primaryVideoView).visibility = View.GONE
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).visibility = View.GONE
        requireView().findViewById<ShapeableImageView>(R.id.recepient_avatar).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.video_status_tv).visibility = View.VISIBLE
        // The status text follows the view model's recipient name until the call is in progress,
        // when the duration binding writes over it.
        bindText(vm.state.recipientName, requireView().findViewById<TextView>(R.id.video_status_tv))
        windowStateToggle?.setFullScreenForVideoCall()
    }

    /**
     * Same layout as the incoming state, except the accept label is hidden and the add label is
     * shown. The add button's click handler therefore does nothing in this state.
     */
    private fun setOutcomingState(recipientName: StateValue<String>) {
        requireView().findViewById<TextView>(R.id.tw_accept_video_call).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tw_video_call_add).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<VideoView>(R.id.primaryVideoView).visibility = View.GONE
        requireView().findViewById<VideoView>(R.id.thumbnailVideoView).visibility = View.GONE
        requireView().findViewById<ShapeableImageView>(R.id.recepient_avatar).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.video_status_tv).visibility = View.VISIBLE
        bindText(vm.state.recipientName, requireView().findViewById<TextView>(R.id.video_status_tv))
        windowStateToggle?.setFullScreenForVideoCall()
    }

    private fun bindProperties() {

        // Each CallingState variant maps to one set…State helper, which applies that phase's view
        // visibilities.
        bind(vm.state.callState) {
            when (it) {

                is CallingState.Idle -> {
                    setIdleState()
                }
                is CallingState.InProgress -> {
                    setInProgressState()
                }
                is CallingState.Incoming -> {
                    setIncomingState(vm.state.recipientName.mostRecentValue)
                }
                is CallingState.Outcoming -> {
                    setOutcomingState(vm.state.recipientName.mostRecentValue)
                }
            }
        }

        // The duration text is written only while the value reports InProgress, so earlier
        // durations never replace the recipient name.
        bind(vm.state.currentCallDuration) { callDuration ->
            val currentCallingState = callDuration.callState
            if (currentCallingState is CallingState.InProgress) {
                requireView().findViewById<TextView>(R.id.video_status_tv).text =
                    DateFormatterExt.formatCallDuration(callDuration.duration)
            }
        }

        // If the fragment has no context, context?.let skips the load. Glide shows the placeholder
        // until the avatar path loads, and also when it fails.
        bind(vm.state.recipientAvatar) { avatar ->
            context?.let {
                Glide.with(it)
                    .load(avatar.path)
                    .placeholder(R.drawable.ic_avatar_placeholder)
                    .circleCrop()
                    .into(requireView().findViewById<ShapeableImageView>(R.id.recepient_avatar))
            }
        }

        bind(vm.state.localVideoTrack) { track ->
            track.addSink(requireView().findViewById<VideoView>(R.id.thumbnailVideoView))
        }
        // The remote track renders in the large primary view; the local track goes to the
        // thumbnail.
        bind(vm.state.remoteVideoTrack) { track ->
            track.addSink(requireView().findViewById<VideoView>(R.id.primaryVideoView))
        }

        // Mirroring is switched on before the local track is attached to the thumbnail. The
        // mirroredCameraView binding below can set it back.
        bind(vm.state.localVideoTrack) { track ->
            requireView().findViewById<VideoView>(R.id.thumbnailVideoView).setMirror(true)
            track.addSink(requireView().findViewById<VideoView>(R.id.thumbnailVideoView))
        }

        bind(vm.state.mirroredCameraView) { isMirror ->
            requireView().findViewById<VideoView>(R.id.thumbnailVideoView).setMirror(isMirror)
        }

    }


    private fun initListeners

                () {
        // The add-participant button acts as an accept button only while the accept label is
        // visible, which only the incoming state sets.
        requireView().findViewById<FloatingActionButton>(R.id.add_participant)
            .setOnClickListener {
                val isAcceptButtonVisible =
                    requireView().findViewById<TextView>(R.id.tw_accept_video_call).isVisible
                if (isAcceptButtonVisible) {
                    vm.onAcceptClicked()
                }
            }

        requireView().findViewById<FloatingActionButton>(R.id.end_video_call_fab)
            .setOnClickListener {
                vm.onEndCallClicked()
            }

        requireView().findViewById<FloatingActionButton>(R.id.mute_fab)
            .setOnClickListener {
                // muteClicked returns the new state. True shows the crossed-out microphone icon.
                val drawableRes =
                    if (vm.muteClicked()) R.drawable.ic_mic_off_black_24dp else R.drawable.ic_mic_white_24dp
                requireView().findViewById<FloatingActionButton>(R.id.mute_fab)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableRes))
            }

        requireView().findViewById<MaterialButton>(R.id.switch_camera_fab)
            .setOnClickListener { vm.switchCameraClicked() }

        requireView().findViewById<MaterialButton>(R.id.local_camera).setOnClickListener {
            // The meaning is reversed compared with mute. True from localVideoClicked shows the
            // camera-on icon, and false shows camera-off.
            val drawableRes =
                if (vm.localVideoClicked()) R.drawable.ic_videocam_white_24dp else R.drawable.ic_videocam_off_black_24dp
            requireView().findViewById<MaterialButton>(R.id.local_camera)
                .setIcon(ContextCompat.getDrawable(requireContext(), drawableRes))
        }

        requireView().findViewById<FloatingActionButton>(R.id.sound_fab).setOnClickListener {
            // True from switchSpeakerphone selects the active speaker icon.
            val drawableRes =
                if (vm.switchSpeakerphone()) R.drawable.ic_speaker_active else R.drawable.ic_speaker_inactive
            requireView().findViewById<FloatingActionButton>(R.id.sound_fab)
                .setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableRes))
        }
    }

    /**
     * The as cast throws ClassCastException if the host activity does not implement
     * WindowStateToggle.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        windowStateToggle = activity as WindowStateToggle
    }

    override fun onDetach() {
        // The screen is restored before the reference is cleared, because after this line the
        // fragment can no longer reach the toggle.
        windowStateToggle?.returnScreenAfterVideoCall()
        windowStateToggle = null
        super.onDetach()
    }
}
