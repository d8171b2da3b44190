/*
 * Phone-entry login screen. It validates the typed number on every edit, enabling the verify
 * button and a check mark, and on verify sends the formatted number to LoginVm. A picked country
 * comes back as a fragment result and goes to the vm. The selected-country property then
 * re-renders the screen: it swaps the phone formatter for that country, clears the field and shows
 * the dialing code. An intro view pager with three pages is built on creation and again on each
 * country render.
 */
package com.prilebex.skylex_app.features.auth.login

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.prilebex.domain.Country
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.formatPhone
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import com.prilebex.skylex_app.features.auth.viewpager.ViewPagerAdapter
import com.prilebex.skylex_app.features.auth.viewpager.ViewPagerItem

import kotlinx.android.synthetic.main.fragment_login.*

import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.getScope

class LoginFragment : BaseFragment<LoginState>(R.layout.fragment_login) {
    companion object {
        const val TAG = "LoginFragment"
    }

    /**
     * The current formatter, kept so it can be removed before the new country's one is added.
     */
    private var etPhoneFormatter: PhoneNumberFormattingTextWatcher? = null

    private val vm by viewModel<LoginVm> {
        // The vm gets the parent fragment's scope id, or null when there is no parent.
        parametersOf(parentFragment?.getScope()?.id)
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        setStatusBarColor(R.color.white)
        // The field's text is not saved and restored by the view itself; on recreation the vm
        // re-renders instead.
        et_phone.isSaveEnabled = false
        initListeners()
        bindProperties()
        registerCountrySelectedListener()
        initViewPager()

        if (!recreated) {
            vm.onFirstLoad()
        } else {
            vm.reRender()
        }
    }

    private fun registerCountrySelectedListener() {
        registerFragmentResult("request_select_country")
        requireActivity().supportFragmentManager.setFragmentResultListener("request_select_country", this) { requestKey, result ->
            when (requestKey) {
                "request_select_country" -> {
                    // Throws if the result holds no country under this key.
                    val country = result.getParcelable<Country>("arg_selected_country")!!
                    vm.onCountrySelected(country)
                }
            }
        }
    }

    private fun bindProperties() {
        bind(vm.state.selectedCountry, ::renderSelectedCountry)
    }


    private fun initListeners() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Uses the trimmed text; a null Editable counts as empty.
                val isPhoneValid = vm.validate(et_phone.text?.toString()?.trim() ?: "")
                btn_verify.isEnabled = isPhoneValid
                correct_mark.visibility = if (vm.validate(et_phone.text?.toString()?.trim() ?: "")) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })


            ll_code.setOnClickListener {
                vm.onSelectCountryClicked()
            }

            btn_verify.setOnClickListener { view ->
                view.hideKeyboard()

                // If formatting gives null, no code is sent.
                et_phone.text?.toString()?.formatPhone()?.let {
                    vm.sendSmsCode(it)
                }
            }
    }

    private fun renderSelectedCountry(country: Country?) {
        initViewPager()
        // A null country leaves the field and the code label as they are.
        country?.let { country ->
            etPhoneFormatter?.let {
                // Without this removal, each country change would stack another formatter on the
                // field.
                et_phone.removeTextChangedListener(it)
            }

            // Cleared before the new formatter is attached; the validation watcher still runs on
            // this edit.
            et_phone.setText("")
            // The formatter takes the country's ISO code in upper case.
            etPhoneFormatter = PhoneNumberFormattingTextWatcher(country.iso.uppercase())

            et_phone.addTextChangedListener(etPhoneFormatter)

            tv_code.text =
                getString(R.string.login_selected_country, country.phoneCode, country.iso.uppercase())
        }
    }

    private fun initViewPager() {
        val viewPagerItem1 = ViewPagerItem(
            resources.getString(R.string.immigration_legal_support),
            resources.getString(R.string.immigration_legal_support_description),
            R.drawable.ic_group_1
        )
        val viewPagerItem2 = ViewPagerItem(
            resources.getString(R.string.family_immigration),
            resources.getString(R.string.imigration_case),
            R.drawable.image
        )

        val viewPagerItem3 = ViewPagerItem(
            resources.getString(R.string.employment_based),
            resources.getString(R.string.legal_help_message),
            R.drawable.ic_group_148
        )

        val viewPagerItems = mutableListOf<ViewPagerItem>().apply {
            add(viewPagerItem1)
            add(viewPagerItem2)
            add(viewPagerItem3)
        }

        // A new adapter is made on each call, so calling this again replaces the pages; the dots
        // indicator is re-attached to the pager.
        val viewPagerAdapter = ViewPagerAdapter(requireContext()).apply {
            pagerItems = viewPagerItems
        }

        log_in_view_pager.adapter = viewPagerAdapter
        dots.setViewPager(log_in_view_pager)
    }
}
