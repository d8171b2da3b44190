/*
 * Shows a six-field SMS code entry screen and hands user actions and the typed code to
 * ConfirmCodeVm, while it draws the view model's resend state and passes its loading state up to
 * the parent fragment. newInstance stores the phone and country in the arguments. The view model
 * is then resolved lazily from the phone and the Koin scope id of the parent fragment, so this
 * fragment expects to be hosted inside a scoped parent. Each digit field's text watcher moves
 * focus between fields and checks again whether all six are filled, which controls the send
 * button. The send button joins the fields into one code string.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.google.android.material.button.MaterialButton
import com.prilebex.domain.Country
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.isNotEmpty
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.scope

class ConfirmCodeFragment: BaseFragment<ConfirmCodeState>(R.layout.fragment_confirm_code){

    companion object {
        const val TAG = "ConfirmCodeFragment"
        /**
         * Bundle keys that newInstance writes and the vm initializer and afterCreate read back;
         * the same constant is used on both sides.
         */
        private const val ARG_PHONE = "arg_phone"
        private const val ARG_COUNTRY = "arg_country"

        /**
         * bundleOf accepts the Country only if it is a type a Bundle can hold, and throws
         * IllegalArgumentException otherwise.
         */
        fun newInstance(phone: String, country: Country) = ConfirmCodeFragment().apply {
            arguments = bundleOf(
                ARG_PHONE to phone,
                ARG_COUNTRY to country
            )
        }
    }

    /**
     * The view model is built on first access with no locking, so it should only be touched from
     * the main thread, where every use in this class happens.
     */
    private val vm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ConfirmCodeVm> {
            val phone = arguments?.getString(ARG_PHONE) ?: ""
            // The parent fragment's scope id names the Koin scope that holds the shared
            // AuthFlowWizard; with no parent or no scope, the id falls back to an empty string.
            val flowScopeId = (parentFragment)?.scope?.id ?: ""
            // The order must match the destructuring (phone, flowScopeId) in confirmCodeModule,
            // because Koin parameters are matched by position.
            parametersOf(phone, flowScopeId)
        }
    }

    private val phoneTitleHighlighter = ConfirmCodePhoneHighlighter()

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        setStatusBarColor(R.color.white)
        // Bindings and listeners are set up before onFirstLoad, so state emitted by the first load
        // already has a view to render into.
        bindProperties()
        initClickListeners()
        requireView().findViewById<AppCompatTextView>(R.id.tv_phone).text =
            phoneTitleHighlighter.highlightPhone(
                requireContext(),
                arguments?.getString(ARG_PHONE) ?: ""
            )
        // Skipped when the fragment is recreated, so restoring the screen does not run the
        // first-load work again.
        if (!recreated) {
            vm.onFirstLoad()
        }
    }

    private fun bindProperties() {
        // Loading is drawn by the parent BaseFragment, not by this screen; if the parent is not a
        // BaseFragment, the value is dropped.
        bind(vm.state.loadingState) { (parentFragment as? BaseFragment<*>)?.renderLoading(it) }
        bind(vm.state.resendState, ::renderResend)
    }

    private fun initClickListeners() {
        requireView().findViewById<MaterialButton>(R.id.btn_resend).setOnClickListener { vm.onResendClicked() }
        requireView().findViewById<MaterialButton>(R.id.btn_send_code).setOnClickListener {
            // Hides the keyboard before sending, so it does not cover the loading state that the
            // send may trigger.
            it.hideKeyboard()
            vm.onSendCodeClicked(getSmsCode())
        }
        // The six watchers form a chain in which each field passes its neighbours: field 1 has no
        // previous field and field 6 has no next field, so focus stops at both ends.
        requireView().findViewById<AppCompatEditText>(R.id.et_code_1).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(s, null, requireView().findViewById(R.id.et_code_2))
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.et_code_2).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(
                        s,
                        requireView().findViewById(R.id.et_code_1),
                        requireView().findViewById(R.id.et_code_3)
                    )
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.et_code_3).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(
                        s,
                        requireView().findViewById(R.id.et_code_2),
                        requireView().findViewById(R.id.et_code_4)
                    )
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.et_code_4).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(
                        s,
                        requireView().findViewById(R.id.et_code_3),
                        requireView().findViewById(R.id.et_code_5)
                    )
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.et_code_5).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(
                        s,
                        requireView().findViewById(R.id.et_code_4),
                        requireView().findViewById(R.id.et_code_6)
                    )
                }
            }
        )
        requireView().findViewById<AppCompatEditText>(R.id.et_code_6).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    onCodeChangedAction(
                        s,
                        requireView().findViewById(R.id.et_code_5),
                        null
                    )
                }
            }
        )
    }

    /**
     * The button is enabled only in the Enabled state. For example, Disabled with secondsToResend
     * = 30 disables it and shows sms_code_resend_in formatted with 30.
     */
    private fun renderResend(state: ResendState) {
        requireView().findViewById<MaterialButton>(R.id.btn_resend).isEnabled = state is ResendState.Enabled
        requireView().findViewById<MaterialButton>(R.id.btn_resend).text = when (state) {
            is ResendState.Enabled -> getString(R.string.sms_code_resend)
            is ResendState.Disabled -> getString(R.string.sms_code_resend_in, state.secondsToResend)
        }
    }

    // Moves focus to the next field after input, or back to the previous one after erasing.
    private fun onCodeChangedAction(
        text: Editable?,
        previousEditText: AppCompatEditText?,
        nextEditText: AppCompatEditText?
    ) {
        // Null text is ignored, and the send button is not checked again in that case.
        text?.let {
            // Typing into field 3 moves focus to field 4, and clearing field 3 moves it back to
            // field 2.
            if (it.isNotEmpty()) {
                nextEditText?.requestFocus()
            } else {
                previousEditText?.requestFocus()
            }
            // Runs after every non-null change, so deleting any digit disables the send button
            // right away.
            checkInputCode()
        }
    }


    /**
     * The send button is enabled only when all six fields contain text; one empty field keeps it
     * disabled.
     */
    private fun checkInputCode() {
        requireView().findViewById<MaterialButton>(R.id.btn_send_code).isEnabled =
            requireView().findViewById<AppCompatEditText>(R.id.et_code_1).isNotEmpty() &&
            requireView().findViewById<AppCompatEditText>(R.id.et_code_2).isNotEmpty() &&
            requireView().findViewById<AppCompatEditText>(R.id.et_code_3).isNotEmpty() &&
            requireView().findViewById<AppCompatEditText>(R.id.et_code_4).isNotEmpty() &&
            requireView().findViewById<AppCompatEditText>(R.id.et_code_5).isNotEmpty() &&
            requireView().findViewById<AppCompatEditText>(R.id.et_code_6).isNotEmpty()
    }

    /**
     * Joins fields 1 through 6 in order, and a null text counts as an empty string. The send
     * button only allows this call once all six fields are non-empty.
     */
    private fun getSmsCode(): String {
        return "${requireView().findViewById<AppCompatEditText>(R.id.et_code_1).text?.toString() ?: ""}" +
               "${requireView().findViewById<AppCompatEditText>(R.id.et_code_2).text?.toString() ?: ""}" +
               "${requireView().findViewById<AppCompatEditText>(R.id.et_code_3).text?.toString() ?: ""}" +
               "${requireView().findViewById<AppCompatEditText>(R.id.et_code_4).text?.toString() ?: ""}" +
               "${requireView().findViewById<AppCompatEditText>(R.id.et_code_5).text?.toString() ?: ""}" +
               "${requireView().findViewById<AppCompatEditText>(R.id.et_code_6).text?.toString() ?: ""}"
    }
}
