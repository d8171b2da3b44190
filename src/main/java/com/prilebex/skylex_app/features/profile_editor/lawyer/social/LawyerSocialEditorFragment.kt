/*
 * Edits a lawyer's Facebook and LinkedIn links in a profile-editor fragment. The starting values
 * arrive as a parcelable in the fragment arguments and are passed to the Koin-created view model;
 * renderUserFields then writes them into two text fields. Each edit shows or hides that field's
 * clear icon and reruns validation. createResultData turns the trimmed field contents back into a
 * LawyerSocial.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.social

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import kotlinx.android.synthetic.main.fragment_lawyer_social_editor.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

private typealias FieldsType = EditUserFieldsInfo.LawyerSocial

class LawyerSocialEditorFragment :
    BaseProfileEditorFragment<EditUserFieldsInfo.LawyerSocial, LawyerSocialEditorState, LawyerSocialEditorVm>(
        R.layout.fragment_lawyer_social_editor
    ) {

    /**
     * The parcelable must be stored under "arg_fields", as getInstance does; if it is missing,
     * getParcelable yields null and the cast to the non-null type throws.
     */
    private val vm: LawyerSocialEditorVm by viewModel {
        parametersOf(requireArguments().getParcelable<FieldsType>("arg_fields") as FieldsType)
    }

    override val viewModel: LawyerSocialEditorVm
        get() = vm

    override fun initListeners() {
        super.initListeners()
        // The clear icon is shown only while the field holds text, and every change reruns
        // validation; the LinkedIn watcher below does the same for its own field.
        et_facebook.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_delete_facebook.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
                validateData()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        et_linked_in.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_delete_linked_in.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
                validateData()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Setting the text to null fires the watcher with empty text, so validation reruns; the
        // icon is also hidden here directly.
        iv_delete_facebook.setOnClickListener {
            et_facebook.text = null
            hideKeyboard()
            it.makeGone()
        }

        iv_delete_linked_in.setOnClickListener {
            et_linked_in.text = null
            hideKeyboard()
            it.makeGone()
        }
    }

    /**
     * Surrounding whitespace is trimmed, and a null text becomes an empty string, which the view
     * model accepts as "no link".
     */
    override fun createResultData() = EditUserFieldsInfo.LawyerSocial(
        et_facebook.text?.trim()?.toString() ?: "",
        et_linked_in.text?.trim()?.toString() ?: ""
    )

    override fun renderUserFields(info: EditUserFieldsInfo.LawyerSocial) {
        // Once the watchers from initListeners are attached, setText fires them, so the clear
        // icons and validation follow the loaded values.
        et_facebook.setText(info.facebook)
        et_linked_in.setText(info.linkedin)
    }

    companion object {
        const val TAG = "LawyerSocialEditorFragment"

        /**
         * Create the fragment through this method so that the argument read by the view model
         * delegate is present.
         */
        fun getInstance(fields: EditUserFieldsInfo.LawyerSocial) =
            LawyerSocialEditorFragment().apply {
                arguments = bundleOf(
                    "arg_fields" to fields
                )
            }
    }
}
