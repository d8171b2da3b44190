/*
 * Runs one call screen. It builds CallVm from a CallMode read from the arguments, binds the VM
 * state to the toggles, the accept button, the status text, the avatar and the name, and forwards
 * button taps to the VM or to AudioManagerHelper. On first creation it checks call permissions. If
 * they are held it starts the VM, otherwise it requests RECORD_AUDIO and READ_PHONE_STATE and
 * starts the VM only when all are granted. The speaker and mute toggles read and flip audio state
 * through the helper, not through the VM.
 */
package com.prilebex.skylex_app.features.call

import android.Manifest
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindText
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.setSafeOnClickListener
import com.prilebex.skylex_app.base.utils.audio.AudioManagerHelper
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.base.utils.glide.loadResource
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import kotlinx.android.synthetic.main.fragment_call.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CallFragment : BaseFragment<CallState>(R.layout.fragment_call) {

    private val audioManagerHelper by inject<AudioManagerHelper>()
    private val vm: CallVm by viewModel {
        // A missing argument, or one that is not a CallMode, falls back to OnPhoneNumberCall with
        // an empty number.
        val mode = requireArguments().getParcelable<Parcelable>(ARG_MODE) as? CallMode
        parametersOf(mode ?: CallMode.OnPhoneNumberCall(""))
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initView()
        bindProperties()
        initListeners()

        // The callback is reassigned on every creation, including recreation. It finishes and
        // removes the task only when the host is CallActivity.
        vm.finishIfCallActivity = {
            if (requireActivity() is CallActivity) {
                requireActivity().finishAndRemoveTask()
            }
        }

        // After recreation the permission check and VM start are skipped, so onFirstLoad is not
        // run again.
        if (recreated) return

        val permissionsGranted = PermissionsHelper.hasCallPermissions(this)
        if (permissionsGranted) {
            // onFirstLoad runs before onPermissionsGranted, and the permission callback below
            // keeps the same order.
            vm.onFirstLoad()
            vm.onPermissionsGranted()
        } else {
            requestPermissions()
        }
    }

    private fun bindProperties() = with(vm.state) {
        bind(fragment = this@CallFragment, property = callState) {
            // Speaker and mute are shown only for in-progress or outgoing calls, and accept only
            // for incoming ones.
            toggle_speaker.isVisible = it is CallingState.InProgress ||
                    it is CallingState.Outcoming
            toggle_mute.isVisible = it is CallingState.InProgress ||
                    it is CallingState.Outcoming
            iv_accept.isVisible = it is CallingState.Incoming
        }

        bind(fragment = this@CallFragment, property = currentCallDuration) {
            // Elapsed time is shown only while the call is in progress; every other state shows
            // the calling text.
            tv_description.text = if (it.callState is CallingState.InProgress) {
                DateFormatterExt.formatCallDuration(it.duration)
            } else {
                getString(R.string.call_calling)
            }
        }

        bind(fragment = this@CallFragment, property = recipientAvatar) {
            iv_avatar.loadRemote(it.path) {
                addTransformation(CircleCrop())
                setErrorImage(R.drawable.ic_avatar_placeholder)
                setPlaceholder(R.drawable.ic_avatar_placeholder)
            }
        }
        bindText(fragment = this@CallFragment, property = recipientName, tv_user_name)
    }

    /**
     * This is registered as a property initializer, before the fragment is created. If any
     * permission is denied, the VM is never started.
     */
    private val callPermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permResults ->
            val allGranted = permResults.all { it.value }
            if (allGranted) {
                vm.onFirstLoad()
                vm.onPermissionsGranted()
            }
        }

    private fun requestPermissions() {
        callPermissionResult.launch(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
            )
        )
    }

    private fun initListeners() {
        iv_end_call.setOnClickListener {
            vm.onEndCallClicked()
        }

        iv_accept.setSafeOnClickListener {
            // Accept is hidden at once rather than waiting for the callState binding to update it.
            iv_accept.isVisible = false
            vm.onAcceptClicked()
        }

        toggle_speaker.setOnClickListener {
            // The toggle takes the helper's returned state instead of its own flip, so it always
            // matches the actual audio routing.
            val isSpeakerphone = audioManagerHelper.switchSpeakerphone()
            toggle_speaker.isChecked = isSpeakerphone
        }

        toggle_mute.setOnClickListener {
            val isMicrophoneMuted = audioManagerHelper.switchMicrophone()
            toggle_mute.isChecked = isMicrophoneMuted
        }
    }

    private fun initView() {
        iv_avatar.loadResource(R.drawable.ic_avatar_placeholder)
        // The initial toggle states are read from the helper, so they reflect the audio settings
        // already in effect.
        toggle_speaker.isChecked = audioManagerHelper.isSpeakerphoneOn()
        toggle_mute.isChecked = audioManagerHelper.isMicrophoneMuted()
    }

    companion object {
        const val TAG = "CallFragment"

        private const val ARG_MODE = "arg_mode"

        fun getInstance(mode: CallMode): CallFragment {
            return CallFragment().apply {
                // The mode is stored as a Parcelable under ARG_MODE and read back when the VM is
                // created.
                arguments = bundleOf(ARG_MODE to mode)
            }
        }
    }
}
