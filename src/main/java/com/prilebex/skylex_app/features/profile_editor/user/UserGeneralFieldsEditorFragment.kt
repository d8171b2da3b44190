/*
 * Edits four general user profile fields: about text, address, email and additional phone. The
 * starting fields travel in the arguments bundle and reach the view model as a Koin parameter.
 * Every edit in any field calls the base class's validateData, and edits to the address are also
 * passed to the view model. The view model's placePredictions state is bound to refill the address
 * dropdown. renderUserFields writes a fields object into the views, and createResultData reads the
 * views back into a new one.
 */
package com.prilebex.skylex_app.features.profile_editor.user

import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.AutoCompleteTextView
import androidx.core.os.bundleOf
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.initFocusedScrollListener
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.data.PlacePredictionsData
import com.prilebex.skylex_app.utils.EmptyFilterArrayAdapter
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class UserGeneralFieldsEditorFragment :
    BaseProfileEditorFragment<EditUserFieldsInfo.UserGeneralFields, UserGeneralFieldsEditorState, UserGeneralFieldsEditorVm>(
        R.layout.fragment_user_general_fields_editor
    ) {
    /**
     * Created lazily on first access. requireArguments throws if the fragment was made without
     * arguments, and the cast fails unless "arg_fields" holds a UserGeneralFields, so instances
     * should come from getInstance.
     */
    private val vm by viewModel<UserGeneralFieldsEditorVm> {
        parametersOf(requireArguments().getParcelable<Parcelable>("arg_fields") as EditUserFieldsInfo.UserGeneralFields)
    }

    override val viewModel: UserGeneralFieldsEditorVm
        get() = vm

    /**
     * Needs an attached activity, so it is first touched in afterCreate. It starts empty and its
     * contents are replaced wholesale by renderPlacePredictions.
     */
    private val officeAddressPredictionsAdapter by lazy {
        EmptyFilterArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            ArrayList<String>()
        )
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        // Attaching the adapter here is what lets prediction strings show as dropdown suggestions
        // under the address field.
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address)
            .setAdapter(officeAddressPredictionsAdapter)
        // Subscribes after the adapter is attached, so the first predictions delivered land in a
        // dropdown that is already connected.
        bindProperties()
    }

    override fun initListeners() {
        super.initListeners()

        requireView().findViewById<TextInputEditText>(R.id.et_about).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                validateData()
            }
        })

        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every change to the address, typed or set from code, is forwarded so the view
                // model can produce new place predictions.
                vm.onAddressChanged(s.toString())
                validateData()
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                validateData()
            }
        })

        requireView().findViewById<TextInputEditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                validateData()
            }
        })

        // Same view as et_about; it gets the focused-scroll behaviour from the shared extension.
        val viewToFocus = requireView().findViewById<TextInputEditText>(R.id.et_about)
        viewToFocus.initFocusedScrollListener()

        val et = requireView().findViewById<TextInputEditText>(R.id.et_about)
        // Sets only the input type reported to the keyboard, leaving the view's other text
        // handling as declared in the layout.
        et.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    override fun createResultData(): EditUserFieldsInfo.UserGeneralFields =
        EditUserFieldsInfo.UserGeneralFields(
            requireView().findViewById<TextInputEditText>(R.id.et_about).text?.toString()?.trim() ?: "",
            requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).text?.toString()?.trim() ?: "",
            requireView().findViewById<TextInputEditText>(R.id.et_email).text?.toString()?.trim() ?: "",
            requireView().findViewById<TextInputEditText>(R.id.et_phone).text?.toString() ?: ""
        )

    /**
     * setText fires any already registered watchers, so rendering can also trigger validation and
     * an address prediction request.
     */
    override fun renderUserFields(info: EditUserFieldsInfo.UserGeneralFields) {
        requireView().findViewById<TextInputEditText>(R.id.et_about).setText(info.about)
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).setText(info.address)
        requireView().findViewById<TextInputEditText>(R.id.et_email).setText(info.email)
        requireView().findViewById<TextInputEditText>(R.id.et_phone).setText(info.additionalPhone)
    }

    private fun bindProperties() {
        // Links the view model's placePredictions state to renderPlacePredictions for this
        // fragment.
        bind(vm.state.placePredictions, ::renderPlacePredictions)
    }

    private fun renderPlacePredictions(predictions: PlacePredictionsData) {
        // Clears before adding, so each update replaces the list and an empty prediction list
        // empties the dropdown.
        officeAddressPredictionsAdapter.apply {
            clear()
            addAll(predictions.predictions)
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Also serves as the navigation screen key in UserGeneralFieldsEditorScreen.
         */
        const val TAG = "UserGeneralFieldsEditorFragment"

        fun getInstance(fields: EditUserFieldsInfo.UserGeneralFields): UserGeneralFieldsEditorFragment =
            UserGeneralFieldsEditorFragment().apply {
                // The key must match the one read when the view model is created.
                arguments = bundleOf("arg_fields" to fields)
            }
    }
}
