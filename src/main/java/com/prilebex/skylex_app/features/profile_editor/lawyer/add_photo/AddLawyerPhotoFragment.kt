/*
 * Lets a lawyer attach a description to a chosen photo. The photo path arrives in the fragment
 * arguments, is handed to the view model as a Koin parameter and is loaded into the image view
 * when the fields render. createResultData pairs that same path with the typed description. After
 * the first layout, the root height is split 60/40 between the photo and the description area.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo

import android.os.Bundle
import android.text.InputType
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.initFocusedScrollListener
import com.prilebex.skylex_app.base.utils.glide.loadFile
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo.LawyerAddPhotoData
import kotlinx.android.synthetic.main.fragment_lawyer_add_photo.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AddLawyerPhotoFragment :
    BaseProfileEditorFragment<
            LawyerAddPhotoData,
            AddLawyerPhotoState,
            AddLawyerPhotoVm>(R.layout.fragment_lawyer_add_photo) {

    private val photoPath by lazy {
        // Missing arguments or a missing key both give an empty path.
        arguments?.getString(ARG_PATH, "") ?: ""
    }

    private val vm: AddLawyerPhotoVm by viewModel {
        parametersOf(photoPath)
    }

    override val viewModel: AddLawyerPhotoVm
        get() {
            return vm
        }

    override fun initListeners() {
        super.initListeners()
        et_description.initFocusedScrollListener()
        // Changes only the content type to plain text, without touching the field's other state.
        et_description.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    override fun createResultData(): LawyerAddPhotoData {
        return LawyerAddPhotoData(
            photoPath,
            et_description.text?.toString() ?: "",
        )
    }

    override fun renderUserFields(info: LawyerAddPhotoData) {
        v_photo.loadFile(info.photoPath)
        // Validation runs again once the rendered fields are shown.
        validateData()
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        // Size the photo and description once the root height is known
        v_root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once, so the sizing happens only on the first layout pass.
                v_root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                v_photo.layoutParams =
                    (v_photo.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = (v_root.height * 0.6).toInt()
                    }
                // With a 1000px root, the photo gets 600px and the description layout gets at
                // least 400px. The text field's maximum height is then 56dp less than that
                // minimum.
                et_description.maxHeight = (v_root.height * 0.4 - 56.dpToPx).toInt()
                til_description.layoutParams =
                    (til_description.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintMinHeight = (v_root.height * 0.4).toInt()
                    }
            }
        })
    }

    companion object {
        const val TAG = "AddLawyerPhotoFragment"

        private const val ARG_PATH = "arg_path"

        /**
         * The path is stored under ARG_PATH, where the lazy photoPath reads it back.
         */
        fun getInstance(path: String): AddLawyerPhotoFragment {
            return AddLawyerPhotoFragment().apply {
                arguments = bundleOf(ARG_PATH to path)
            }
        }
    }
}
