/*
 * Shows a form for editing a lawyer's office address, phone, email and website, and suggests
 * addresses as the user types. The initial fields travel through the fragment arguments into a
 * Koin-built view model, and renderUserFields fills the four inputs from such fields. Each edit
 * triggers validateData, and address edits also go to vm.onAddressChanged. Suggestions come back
 * through vm.state.placePredictions and refill the autocomplete adapter. createResultData reads
 * the inputs back into a fields object.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import android.os.Bundle
import android.os.Parcelable
import android.widget.AutoCompleteTextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.data.PlacePredictionsData
import com.prilebex.skylex_app.utils.EmptyFilterArrayAdapter
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LawyerContactsFieldsEditorFragment : BaseProfileEditorFragment<EditUserFieldsInfo.LawyerContactsFields, LawyerContactsFieldsEditorState, LawyerContactsFieldsEditorVm>(R.layout.fragment_lawyer_contacts_fields_editor) {
    companion object {
        const val TAG = "LawyerContactsFieldsEditorFragment"

        fun getInstance(fields: EditUserFieldsInfo.LawyerContactsFields): LawyerContactsFieldsEditorFragment {
            val fragment = LawyerContactsFieldsEditorFragment()
            // The key must match the one read when the view model is created; a fragment built
            // without getInstance has no arguments, so requireArguments fails there.
            fragment.arguments = bundleOf("arg_fields" to fields)
            return fragment
        }
    }

    private val vm: LawyerContactsFieldsEditorVm by viewModel {
        // The cast fields object is handed to Koin as the single parameter, which the module
        // destructures into the view model's constructor argument.
        parametersOf(requireArguments().getParcelable<Parcelable>("arg_fields") as FieldsType)
    }

    override val viewModel: LawyerContactsFieldsEditorVm
        get() = vm

    /**
     * Lazy because requireActivity only works once the fragment is attached; the first use is in
     * afterCreate.
     */
    private val addressPredictionsAdapter by lazy {
        EmptyFilterArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, mutableListOf<String>())
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        super.afterCreate(savedInstanceState, recreated)
        // The adapter is attached before the bindings, so predictions that arrive later have a
        // list to land in.
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).setAdapter(addressPredictionsAdapter)
        bindProperties()
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).doAfterTextChanged {
            // The view model gets the address before validation runs.
            vm.onAddressChanged(it.toString()); validateData()
        }
        requireView().findViewById<TextInputEditText>(R.id.et_phone).doAfterTextChanged {
            validateData()
        }
        requireView().findViewById<TextInputEditText>(R.id.et_email).doAfterTextChanged {
            validateData()
        }
        requireView().findViewById<TextInputEditText>(R.id.et_website).doAfterTextChanged {
            validateData()
        }
    }

    /**
     * Each value is trimmed, and null text becomes an empty string, so the result never holds null
     * fields.
     */
    override fun createResultData(): EditUserFieldsInfo.LawyerContactsFields {
        return EditUserFieldsInfo.LawyerContactsFields(
                officeAddress = requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).text?.toString()?.trim() ?: "",
                officePhone = requireView().findViewById<TextInputEditText>(R.id.et_phone).text?.toString()?.trim() ?: "",
                email = requireView().findViewById<TextInputEditText>(R.id.et_email).text?.toString()?.trim() ?: "",
                officeSite = requireView().findViewById<TextInputEditText>(R.id.et_website).text?.toString()?.trim() ?: ""
        )
    }

    override fun renderUserFields(info: EditUserFieldsInfo.LawyerContactsFields) {
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).setText(info.officeAddress)
        requireView().findViewById<TextInputEditText>(R.id.et_phone).setText(info.officePhone)
        requireView().findViewById<TextInputEditText>(R.id.et_email).setText(info.email)
        requireView().findViewById<TextInputEditText>(R.id.et_website).setText(info.officeSite)
    }

    private fun bindProperties() {
        bind(vm.state.placePredictions, ::renderPlacePredictions)
    }

    private fun renderPlacePredictions(predictions: PlacePredictionsData) {
        // Skips the update when the only prediction equals the typed text, for example after a
        // suggestion was picked, so the list is not refilled with the same address.
        if (predictions.predictions.size == 1 && predictions.predictions.firstOrNull() == requireView().findViewById<AutoCompleteTextView>(R.id.actv_address).text?.toString()) {
            return
        }
        // The old suggestions are cleared first, so the new list replaces them instead of being
        // appended.
        addressPredictionsAdapter.clear()
        addressPredictionsAdapter.addAll(predictions.predictions)
        addressPredictionsAdapter.notifyDataSetChanged()
    }
}

/**
 * Alias used for the argument cast in the view model factory.
 */
typealias FieldsType = EditUserFieldsInfo.LawyerContactsFields
