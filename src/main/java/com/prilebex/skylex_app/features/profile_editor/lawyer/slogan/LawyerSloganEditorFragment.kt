/*
 * Hosts the slogan editor: the view model is built by Koin from the fields stored under
 * "arg_fields", each edit to the slogan field triggers validation, and the saved result is the
 * trimmed text. getInstance and the viewModel delegate must use the same argument key.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import androidx.core.os.bundleOf
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.initFocusedScrollListener
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LawyerSloganEditorFragment : BaseProfileEditorFragment<
    EditUserFieldsInfo.LawyerSlogan,
    LawyerSloganEditorState,
    LawyerSloganEditorVm>(R.layout.fragment_lawyer_slogan_editor) {

    /**
     * Created lazily on first use; requireArguments throws if no arguments were set, and the cast
     * throws if "arg_fields" is absent.
     */
    private val vm: LawyerSloganEditorVm by viewModel {
        parametersOf(
            requireArguments().getParcelable<EditUserFieldsInfo.LawyerSlogan>("arg_fields")
                as EditUserFieldsInfo.LawyerSlogan
        )
    }

    override val viewModel: LawyerSloganEditorVm get() = vm

    @Suppress("EmptyFunctionBlock")
    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<TextInputEditText>(R.id.et_slogan).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Fires on every change to the text, typed or set in code.
                    validateData()
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                    Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            }
        )

        requireView().findViewById<TextInputEditText>(R.id.et_slogan).initFocusedScrollListener()
        // Sets the input type without replacing the view's transformation method, as setInputType
        // would.
        requireView().findViewById<TextInputEditText>(R.id.et_slogan).setRawInputType(InputType.TYPE_CLASS_TEXT)

    }

    override fun renderUserFields(info: EditUserFieldsInfo.LawyerSlogan) {
        requireView().findViewById<TextInputEditText>(R.id.et_slogan).setText(info.slogan)
    }

    override fun createResultData(): EditUserFieldsInfo.LawyerSlogan =
        com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo.LawyerSlogan(
            requireView().findViewById<TextInputEditText>(R.id.et_slogan).text?.toString()?.trim() ?: ""
        )

    companion object {
        // Used as the screen key by LawyerSloganEditorScreen.
        const val TAG = "LawyerSloganEditorFragment"

        fun getInstance(fields: EditUserFieldsInfo.LawyerSlogan): LawyerSloganEditorFragment =
            LawyerSloganEditorFragment().apply {
                // Key must match the one read by the viewModel delegate.
                arguments = bundleOf(
                    "arg_fields" to fields
                )
            }
    }
}
