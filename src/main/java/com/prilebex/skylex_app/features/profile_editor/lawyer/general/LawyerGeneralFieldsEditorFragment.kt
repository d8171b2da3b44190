/*
 * Edits a lawyer's general profile fields (about text, location, practice area, free-consultation
 * switch and hourly rate) in a fragment built on the shared profile editor base. The starting
 * values arrive as a parcelable argument and reach the view model through Koin. renderUserFields
 * fills the views from those values, and createResultData reads them back, both overriding base
 * hooks. Every edit triggers validateData. Location edits also go to the view model, whose place
 * predictions are bound to the location dropdown's adapter.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.general

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.initFocusedScrollListener
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.data.PlacePredictionsData
import com.prilebex.skylex_app.utils.EmptyFilterArrayAdapter
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LawyerGeneralFieldsEditorFragment :
    BaseProfileEditorFragment<EditUserFieldsInfo.LawyerGeneralFields, LawyerGeneralFieldsEditorState, LawyerGeneralFieldsEditorVm>(R.layout.fragment_lawyer_general_fields_editor) {

    /**
     * Built by the Koin factory in the module from the argument stored by getInstance; because of
     * the !!, a fragment created without that argument throws on first access to vm.
     */
    private val vm by viewModel<LawyerGeneralFieldsEditorVm> {
        parametersOf(requireArguments().getParcelable<EditUserFieldsInfo.LawyerGeneralFields>(
            ARG_FIELDS
        )!!)
    }

    override val viewModel: LawyerGeneralFieldsEditorVm
        get() = vm

    /**
     * Lazy because requireActivity only works once the fragment is attached; the list starts empty
     * and is refilled only by renderPlacePredictions.
     */
    private val addressPredictionsAdapter by lazy {
        EmptyFilterArrayAdapter(
            requireActivity(),
            android.R.layout.simple_list_item_1,
            arrayListOf()
        )
    }

    /**
     * The adapter is attached to the location field before the predictions binding is set up, so
     * any predictions it delivers land in a list the dropdown already uses.
     */
    override fun afterCreate(savedInstanceState: Bundle?, isStateRecreated: Boolean) {
        super.afterCreate(savedInstanceState, isStateRecreated)

        requireView().findViewById<AutoCompleteTextView>(R.id.actv_location).setAdapter(addressPredictionsAdapter)

        bindProperties()
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<TextInputEditText>(R.id.et_about).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Unlike the other fields, each location change is first passed to the view model as text
        // and only then validated.
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_location).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                vm.onAddressChanged(s.toString())
                validateData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<TextInputEditText>(R.id.et_practice).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<TextInputEditText>(R.id.et_rate).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The isPressed check limits this to user touches, so setting isChecked in
        // renderUserFields neither relabels nor validates; that is why renderUserFields sets the
        // tv_free label itself.
        requireView().findViewById<SwitchMaterial>(R.id.sw_free).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                requireView().findViewById<TextView>(R.id.tv_free).setText(if (isChecked) R.string.lawyer_profile_editor_free_consult else R.string.lawyer_profile_editor_paid_consult)
                validateData()
            }
        }

        // КОСТЫЛЬ для работы скролла в EditText-е
        requireView().findViewById<TextInputLayout>(R.id.til_about).setOnClickListener { requireView().findViewById<TextInputEditText>(R.id.et_about).requestFocus() }
        requireView().findViewById<TextInputEditText>(R.id.et_about).initFocusedScrollListener()
        // TYPE_CLASS_TEXT carries no multi-line flag; setRawInputType applies it to the keyboard
        // without replacing the view's key listener or transformation.
        requireView().findViewById<TextInputEditText>(R.id.et_about).setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    /**
     * Each text field is trimmed, and null text becomes an empty string, so "  Kyiv " yields
     * "Kyiv"; the hourly rate stays a string and is not parsed here.
     */
    override fun createResultData(): EditUserFieldsInfo.LawyerGeneralFields =
        EditUserFieldsInfo.LawyerGeneralFields(
            about = requireView().findViewById<TextInputEditText>(R.id.et_about).text?.toString()?.trim()
                ?: "",
            userLocation = requireView().findViewById<AutoCompleteTextView>(R.id.actv_location).text?.toString()?.trim()
                ?: "",
            practiceArea = requireView().findViewById<TextInputEditText>(R.id.et_practice).text?.toString()?.trim()
                ?: "",
            freeConsultation = requireView().findViewById<SwitchMaterial>(R.id.sw_free).isChecked,
            hourlyRate = requireView().findViewById<TextInputEditText>(R.id.et_rate).text?.toString()?.trim()
                ?: "",
        )

    /**
     * The switch is set before the texts. Each setText fires the watchers registered in
     * initListeners, so validateData runs during rendering and the location text is also sent to
     * onAddressChanged.
     */
    override fun renderUserFields(info: EditUserFieldsInfo.LawyerGeneralFields) {
        requireView().findViewById<SwitchMaterial>(R.id.sw_free).isChecked = info.freeConsultation
        requireView().findViewById<TextInputEditText>(R.id.et_about).setText(info.about)
        requireView().findViewById<AutoCompleteTextView>(R.id.actv_location).setText(info.userLocation)
        requireView().findViewById<TextInputEditText>(R.id.et_practice).setText(info.practiceArea)
        requireView().findViewById<TextInputEditText>(R.id.et_rate).setText(info.hourlyRate)

        requireView().findViewById<TextView>(R.id.tv_free).setText(if (info.freeConsultation) R.string.lawyer_profile_editor_free_consult else R.string.lawyer_profile_editor_paid_consult)
    }

    private fun bindProperties() {
        bind(vm.state.placePredictions, ::renderPlacePredictions)
    }

    /**
     * Replaces the whole list rather than appending, so older suggestions disappear and an empty
     * prediction list empties the dropdown.
     */
    internal fun renderPlacePredictions(predictions: PlacePredictionsData) {
        addressPredictionsAdapter.clear()
        addressPredictionsAdapter.addAll(predictions.predictions)
        addressPredictionsAdapter.notifyDataSetChanged()
    }

    companion object {

        /**
         * Also returned as the screen key by LawyerGeneralFieldsEditorScreen.
         */
        const val TAG = "LawyerGeneralFieldsEditorFragment"
        /**
         * Bundle key shared by getInstance and the view model parameter lookup, so both must use
         * this same constant.
         */
        private const val ARG_FIELDS = "arg_fields"

        fun getInstance(fields: EditUserFieldsInfo.LawyerGeneralFields): LawyerGeneralFieldsEditorFragment =
            LawyerGeneralFieldsEditorFragment().apply {
                arguments = bundleOf(ARG_FIELDS to fields)
            }
    }
}
