/*
 * Shows a bottom sheet that lets the user pick a camera photo, a gallery image, any file, or
 * delete, with the rows and title set by the launch mode. Each source checks its permission first,
 * asks for it if missing, and opens the matching picker once it is granted. Picker outcomes go to
 * the view model. When it emits a selection event, the dialog turns that into a fragment result
 * keyed by requestKey and closes. Callers read that result back with extractResult.
 */
package com.prilebex.skylex_app.features.select_file

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prilebex.base.activity_contracts.ContractSelectResult
import com.prilebex.base.activity_contracts.SelectFileFromGalleryContract
import com.prilebex.base.activity_contracts.SelectImageFromGalleryContract
import com.prilebex.base.utils.EventObserver
import com.prilebex.base.utils.file.PictureProvider
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class SelectFileTypeDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "SelectFileTypeDialog"
        private const val ARG_MODE = "arg_mode"
        private const val ARG_REQUEST_KEY = "arg_request_key"
        private const val ARG_RESULT = "arg_result"

        /**
         * Mode and key go into the arguments bundle, so they survive recreation and are read back
         * lazily by the mode and requestKey properties.
         */
        fun getInstance(mode: SelectFileLaunchMode, requestKey: String): SelectFileTypeDialog {
            return SelectFileTypeDialog().apply {
                arguments = bundleOf(ARG_MODE to mode, ARG_REQUEST_KEY to requestKey)
            }
        }

        /**
         * Bundles from deliverResult always carry ARG_RESULT. Any other bundle yields None instead
         * of throwing, but a present key with a null value still fails on the non-null assertion.
         */
        fun extractResult(result: Bundle): SelectFileResult {
            return if (result.containsKey(ARG_RESULT)) {
                result.getParcelable(ARG_RESULT)!!
            } else {
                SelectFileResult.None
            }
        }
    }

    private val vm: SelectFileVm by viewModel()
    private val pictureProvider: PictureProvider by inject()
    /**
     * Lazy, so the arguments are read only on first use. The assertion throws if the dialog was
     * created without getInstance.
     */
    private val mode by lazy { requireArguments().getParcelable<SelectFileLaunchMode>(ARG_MODE)!! }
    /**
     * A missing key gives an empty string, and that string is then used as the fragment result
     * key.
     */
    private val requestKey by lazy { requireArguments().getString(ARG_REQUEST_KEY, "") }

    /**
     * All launchers are property initializers because AndroidX requires registerForActivityResult
     * before the fragment reaches CREATED. On a grant this reruns the camera flow, which now
     * passes its permission check.
     */
    private val requestCameraPermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                onSelectImageFromCamera()
            } else {
                vm.onCameraPermissionDenied()
            }
        }

    /**
     * The two storage launchers ask for the same permissions but resume different pickers, so a
     * grant continues the action that asked for it. Every requested permission must be granted.
     */
    private val requestStorageFilePermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            if (grants.values.all { it }) {
                onSelectFileFromGallery()
            } else {
                vm.onStoragePermissionDenied()
            }
        }

    private val requestStorageImagePermissionResult =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            if (grants.values.all { it }) {
                onSelectImageFromGallery()
            } else {
                vm.onStoragePermissionDenied()
            }
        }

    /**
     * A Selected result without a uri is handled the same as a cancel.
     */
    private val selectImageFromGalleryResult =
        registerForActivityResult(SelectImageFromGalleryContract()) { result ->
            when (result) {
                is ContractSelectResult.Cancelled -> vm.onGalleryCancelled()
                is ContractSelectResult.Selected -> result.uri?.let { vm.onGalleryImageSelected(it) } ?: vm.onGalleryCancelled()
            }
        }

    private val selectFileFromGalleryResult =
        registerForActivityResult(SelectFileFromGalleryContract()) { result ->
            when (result) {
                is ContractSelectResult.Cancelled -> vm.onFileCancelled()
                is ContractSelectResult.Selected -> result.uri?.let { vm.onFileSelected(it) } ?: vm.onFileCancelled()
            }
        }

    /**
     * TakePicture only reports success and writes into the uri passed at launch, so the view model
     * relies on the file it was given before launch.
     */
    private val takeImageFromCameraResult =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isTaken ->
            if (isTaken) {
                vm.onCameraImageTaken()
            } else {
                vm.onCameraCancelled()
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_file_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After any event is handled the sheet dismisses itself. Observing with viewLifecycleOwner
        // stops delivery once the view is destroyed.
        vm.eventData.observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                is SelectFileEvent.FileSelected -> {
                    deliverResult(
                        result = SelectFileResult.FileSelected(
                            requestKey = requestKey,
                            file = event.file,
                        )
                    )
                }
            }
            dismiss()
        })
        initView()
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.v_camera).setOnClickListener {
            onSelectImageFromCamera()
        }
        requireView().findViewById<LinearLayout>(R.id.v_gallery).setOnClickListener {
            onSelectImageFromGallery()
        }
        requireView().findViewById<LinearLayout>(R.id.v_file).setOnClickListener {
            onSelectFileFromGallery()
        }
        requireView().findViewById<LinearLayout>(R.id.v_delete).setOnClickListener {
            // Delete skips the view model and reports straight to the caller under the same
            // requestKey.
            deliverResult(SelectFileResult.FileDeleted(requestKey))
            dismiss()
        }
    }

    private fun initView() {
        // Each mode sets the title and the visibility of the file and delete rows. Each divider
        // follows its row.
        when (mode) {
            is SelectFileLaunchMode.SelectAnyFile -> {
                requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.select_attach_title)
                requireView().findViewById<LinearLayout>(R.id.v_file).isVisible = true
                requireView().findViewById<View>(R.id.v_file_divider).isVisible = true
                requireView().findViewById<LinearLayout>(R.id.v_delete).isVisible = false
                requireView().findViewById<View>(R.id.v_delete_divider).isVisible = false
            }
            is SelectFileLaunchMode.SelectAvatar -> {
                requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.select_attach_avatar_title)
                requireView().findViewById<LinearLayout>(R.id.v_file).isVisible = false
                requireView().findViewById<View>(R.id.v_file_divider).isVisible = false
                // The delete row appears only when the avatar mode says an avatar already exists.
                requireView().findViewById<LinearLayout>(R.id.v_delete).isVisible = (mode as SelectFileLaunchMode.SelectAvatar).hasAvatar
                requireView().findViewById<View>(R.id.v_delete_divider).isVisible = requireView().findViewById<LinearLayout>(R.id.v_delete).isVisible
            }
            is SelectFileLaunchMode.AddPhoto -> {
                requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.select_attach_add_photo_title)
                requireView().findViewById<LinearLayout>(R.id.v_file).isVisible = false
                requireView().findViewById<View>(R.id.v_file_divider).isVisible = false
                requireView().findViewById<LinearLayout>(R.id.v_delete).isVisible = false
                requireView().findViewById<View>(R.id.v_delete_divider).isVisible = false
            }
        }
    }

    private fun onSelectImageFromCamera() {
        if (PermissionsHelper.hasCameraPermissions(this@SelectFileTypeDialog)) {
            // The temp file is handed to the view model before launch, since the camera callback
            // returns only a boolean. getUriForFile needs this authority to match a FileProvider
            // declared in the manifest whose paths cover the file.
            pictureProvider.createTempImageFile().let { file ->
                vm.onCameraImage(file = file)
                takeImageFromCameraResult.launch(
                    FileProvider.getUriForFile(
                        requireContext(),
                        "com.prilebex.skylex_app.provider",
                        file,
                    )
                )
            }
        } else {
            requestCameraPermissionResult.launch(Manifest.permission.CAMERA)
        }
    }

    private fun onSelectFileFromGallery() {
        if (PermissionsHelper.hasStoragePermissions(this@SelectFileTypeDialog)) {
            selectFileFromGalleryResult.launch(R.string.select_attach_picker_title)
        } else {
            requestStorageFilePermissionResult.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
        }
    }

    private fun onSelectImageFromGallery() {
        if (PermissionsHelper.hasStoragePermissions(this@SelectFileTypeDialog)) {
            selectImageFromGalleryResult.launch(Unit)
        } else {
            requestStorageImagePermissionResult.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
        }
    }

    /**
     * The result goes to parentFragmentManager under requestKey, so only a listener registered
     * there with the same key receives it.
     */
    private fun deliverResult(result: SelectFileResult) {
        parentFragmentManager.setFragmentResult(
            requestKey,
            bundleOf(ARG_RESULT to result)
        )
    }
}
