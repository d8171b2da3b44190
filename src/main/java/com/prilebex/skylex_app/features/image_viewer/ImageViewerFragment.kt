/*
 * Shows one image full-screen in a zoomable PhotoView, with a toolbar whose content depends on the
 * ImageViewerMode read from the fragment's arguments. A chat attachment gets the sender's name as
 * title, the formatted message time as subtitle and a visible save button. A single image gets an
 * empty title and no save button. Saving first checks storage permissions and otherwise requests
 * both. The permission callback then re-enters the same download path. Instances should come from
 * getInstance, because the mode is required from the ARG_MODE argument.
 */
package com.prilebex.skylex_app.features.image_viewer

import android.Manifest
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.github.chrisbanes.photoview.PhotoView
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import kotlin.LazyThreadSafetyMode

class ImageViewerFragment : BaseFragment<ImageViewerState>(R.layout.fragment_image_viewer) {

    /**
     * Read on first access; the !! throws if the fragment was created without a mode under
     * ARG_MODE, as getInstance supplies.
     */
    private val mode: ImageViewerMode by lazy {
        requireArguments().getParcelable(ARG_MODE)!!
    }

    /**
     * The mode is passed to Koin as a parameter, matching the destructured definition in
     * imageViewerModule. The NONE lazy mode skips synchronization, so the view model must be
     * reached from a single thread.
     */
    private val vm: ImageViewerVm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel { parametersOf(mode) }
    }

    /**
     * Registered at construction, because AndroidX rejects registration once the fragment is
     * created. A denial does nothing, and a grant of both retries the download.
     */
    private val storagePermissionResult = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        if (grants.values.all { it }) onDownloadClicked()
    }

    override val statusBarColor: Int = R.color.black_10

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        hideKeyboard()
        // A local copy is needed because a delegated property cannot be smart-cast in the branches
        // below.
        val currentMode = mode
        if (currentMode is ImageViewerMode.ChatAttachment) {
            showImage(currentMode.attachment.remotePath)
        } else if (currentMode is ImageViewerMode.SingleImage) {
            showImage(currentMode.imageUrl)
        }
        initToolbar()

        val rootView: FrameLayout = requireView().findViewById(R.id.v_root)
        // Pads the root by the status-bar height so the image and toolbar start below it.
        rootView.doOnApplyWindowInsets { view, insets ->
            view.updatePadding(top = insets.systemWindowInsetTop)
            // Top inset is consumed here, the rest is passed on
            insets.updateSystemWindowInsets(top = 0)
        }
    }

    override fun onDestroyView() {
        // Runs before super, while requireView still returns the view, so the insets listener set
        // in afterCreate is detached.
        val rootView: FrameLayout = requireView().findViewById(R.id.v_root)
        rootView.clearInsetsListener()
        super.onDestroyView()
    }

    private fun showImage(url: String) {
        val photoViewNew: PhotoView = requireView().findViewById(R.id.iv_photo)
        // The view stays black while the remote image loads.
        photoViewNew.loadRemote(url) {
            setPlaceholder(R.color.black)
        }
    }

    private fun initToolbar() {
        val isChat = mode is ImageViewerMode.ChatAttachment
        // The cast repeats because the lazy property cannot be smart-cast. For SingleImage the
        // title is empty and messageTime is null, so no subtitle is set.
        val senderName = if (isChat) (mode as ImageViewerMode.ChatAttachment).sender.name else ""
        val messageTime = if (isChat) {
            DateFormatterExt.formatChatRoomTime(
                (mode as ImageViewerMode.ChatAttachment).messageTime.milliseconds
            )
        } else {
            null
        }

        ToolbarConfig(ToolbarHolder.FragmentHolder(fragment = this)).run {
            title(senderName)
            if (messageTime != null) subtitle(messageTime)
            elevate(2)
            setOnClickNavigationListener {
                vm.exit()
            }
            SkylexToolbar(this).apply()
        }

        // The listener is attached in both modes, but the button is hidden unless the mode is
        // ChatAttachment.
        requireView().findViewById<ImageView>(R.id.iv_save).setOnClickListener {
            onDownloadClicked()
        }
        requireView().findViewById<ImageView>(R.id.iv_save).isVisible =
            mode is ImageViewerMode.ChatAttachment
    }

    private fun onDownloadClicked() {
        // With permission granted, the download goes straight to the view model. Otherwise both
        // storage permissions are requested, and only a grant of both calls back here.
        if (PermissionsHelper.hasStoragePermissions(this))
            vm.downloadFile()
        else
            storagePermissionResult.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    companion object {
        const val TAG = "ImageViewerFragment"
        private const val ARG_MODE = "arg_mode"

        /**
         * The mode goes into the argument bundle so it survives fragment recreation and is read
         * lazily by the mode property.
         */
        fun getInstance(mode: ImageViewerMode): ImageViewerFragment {
            return ImageViewerFragment().apply {
                arguments = bundleOf(ARG_MODE to mode)
            }
        }
    }

}
