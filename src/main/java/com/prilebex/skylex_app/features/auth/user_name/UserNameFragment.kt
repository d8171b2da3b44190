/*
 * Drives the user-name step of the auth flow: two name fields feed trimmed text into UserNameVm,
 * and the view model's state is bound back into the fields, the finish button's enabled flag and
 * the parent fragment's loading placeholder. The view model is created with the parent fragment's
 * scope id. A window-insets listener on the root decides whether the keyboard covers the form,
 * then swaps the finish button for a floating "next" button and scrolls the focused field above
 * the keyboard. Focus changes re-trigger that insets pass.
 */
package com.prilebex.skylex_app.features.auth.user_name

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindEnabled
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.initCharactersFilter
import com.prilebex.skylex_app.base.utils.ext.requestApplyInsetsWhenAttached
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import kotlinx.android.synthetic.main.fragment_user_name.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.ext.getScope

class UserNameFragment : BaseFragment<UserNameState>(R.layout.fragment_user_name) {

    /**
     * Passes the parent fragment's Koin scope id, or an empty string when there is no parent or
     * scope, as the view model's parameter.
     */
    private val vm: UserNameVm by viewModel { parametersOf(parentFragment?.getScope()?.id.orEmpty()) }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        setStatusBarColor(R.color.white)
        bindProperties()
        initListeners()
        initInsetsListener()

        // Only a fresh creation starts the view model's first load, so recreation keeps the loaded
        // state.
        if (!recreated) {
            vm.onFirstLoad()
        }
    }

    override fun onDestroyView() {
        // Detaches the listeners that call back into the root's insets handling before the views
        // are torn down.
        v_root.clearInsetsListener()
        et_first_name.onFocusChangeListener = null
        et_last_name.onFocusChangeListener = null
        super.onDestroyView()
    }

    private fun bindProperties() {
        bind(vm.state.loadingState) { (parentFragment as? BaseFragment<*>)?.loadingPlaceholder?.renderLoading(it) }

        bind(vm.state.name) {
            // Trimmed values are compared so the echo of the watcher's own input does not reset
            // the field. Typing "Ann " sends "Ann", and both sides trim to "Ann", so the trailing
            // space and cursor stay.
            val newText = it.trim()
            val existingText = et_first_name.text?.toString()?.trim()
            if (newText != existingText) et_first_name.setText(it)
        }

        bind(vm.state.secondName) {
            val newText = it.trim()
            val existingText = et_last_name.text?.toString()?.trim()
            if (newText != existingText) et_last_name.setText(it)
        }

        bindEnabled(vm.state.isFinishEnabled, btn_finish)
    }

    private fun initListeners() {
        et_first_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                vm.onNameChanged(s?.toString()?.trim() ?: "")
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et_last_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                vm.onSecondNameChanged(s?.toString()?.trim() ?: "")
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        btn_finish.setOnClickListener {
            it.hideKeyboard()
            vm.onFinishClicked()
        }

        // From the first field, "next" moves to the last. Otherwise it drops focus, hides the
        // keyboard and parks focus on v_focus.
        btn_next.setOnClickListener {
            if (et_first_name.hasFocus()) {
                et_first_name.clearFocus()
                et_last_name.requestFocus()
            } else {
                et_last_name.clearFocus()
                et_first_name.clearFocus()
                hideKeyboard()
                v_focus.requestFocus()
            }
        }

        // Requests a new insets pass so the scroll target follows the newly focused field.
        et_first_name.setOnFocusChangeListener { _, _ ->
            v_root.requestApplyInsetsWhenAttached()
        }

        et_last_name.setOnFocusChangeListener { _, _ ->
            v_root.requestApplyInsetsWhenAttached()
        }

        et_first_name.initCharactersFilter()
        et_last_name.initCharactersFilter()
    }

    private fun initInsetsListener() {
        val drawingRect = Rect()
        v_root.doOnApplyWindowInsets { view, insets ->
            val availableHeight = view.height - insets.systemWindowInsetBottom
            // A tall bottom inset means a keyboard. With a height of 1000, an inset of 400 and a
            // finish bottom of 900, 600 < 900, so it counts as showing.
            val isSystemKeyboardShowing = maxOf(availableHeight, 0) < btn_finish.bottom

            if (isSystemKeyboardShowing) {
                btn_next.translationY = -insets.systemWindowInsetBottom.toFloat()
                btn_next.isVisible = true
                btn_finish.isGone = true

                // Falls back to the last-name field whenever the first one lacks focus.
                val focusedField = if (et_first_name.hasFocus()) til_first_name else til_last_name

                focusedField.getDrawingRect(drawingRect)
                v_root.offsetDescendantRectToMyCoords(focusedField, drawingRect)

                // Space below the form: keyboard height, the "next" button and its margins
                val spaceHeight = insets.systemWindowInsetBottom + 48.dpToPx + ((btn_next.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) * 2
                v_space.layoutParams.height = spaceHeight

                // This is the distance the field's bottom lies below the top of the reserved
                // space. With a height of 1000, a space of 500 and a field bottom of 700, it
                // scrolls by 200.
                val yDiff = drawingRect.bottom - (view.height - spaceHeight)

                // Posting lets the new space height be laid out before the scroll runs.
                v_scroll.post {
                    v_scroll.smoothScrollBy(0, yDiff)
                }
            } else {
                btn_next.translationY = 0.0f
                btn_next.isGone = true
                btn_finish.isVisible = true
                v_space.layoutParams.height = 0
            }

            // Returns the insets unconsumed, so other handlers still receive them.
            insets
        }
    }

    companion object {
        const val TAG = "UserNameFragment"
    }
}
