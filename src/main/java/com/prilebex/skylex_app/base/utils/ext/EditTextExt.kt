/*
 * Material text field helpers: a watcher that flags a blank required field, a touch handler that
 * lets a focused field scroll inside a scrolling parent, and an input filter that admits only
 * Latin and Cyrillic letters.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prilebex.skylex_app.R
import kotlin.math.abs

fun TextInputLayout.showErrorOnEmpty(
    @StringRes errorStringRes: Int = R.string.lawyer_profile_editor_required_field
) {
    editText?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit. Whitespace-only text counts as empty; the error is cleared by
            // setting empty text and disabling it.
            error = if (s.toString().isBlank()) context.getString(errorStringRes) else ""
            isErrorEnabled = s.toString().isBlank()
        }
    })
}

@SuppressLint("ClickableViewAccessibility")
fun TextInputEditText.initFocusedScrollListener() {
    // Holds the y of the last ACTION_DOWN for comparison on later moves.
    var prevY = Float.MIN_VALUE

    setOnTouchListener { v, event ->
        if (hasFocus()) {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_SCROLL -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> prevY = event.y
                MotionEvent.ACTION_MOVE -> {
                    // If the finger moved down and the text is at its top, the parent may take the
                    // gesture, e.g. down at y=100 and move to y=130 with scrollY 0.
                    if (abs(event.y) - abs(prevY) > 0 && scrollY == 0) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
        }
        return@setOnTouchListener false
    }
}

fun TextInputEditText.initCharactersFilter() {
    filters = arrayOf(createCharactersFilter())
}

fun createCharactersFilter(): InputFilter {
    val regex = "[a-zA-Zа-яА-ЯёЁ]+".toRegex()
    return InputFilter { source, start, end, dest, dstart, dend ->
        if (source.toString() != "" && source.toString() != " ") {
            return@InputFilter if (!source.toString().matches(regex)) {
                if (dstart == dend) "" else dest.subSequence(dstart, dend).toString()
            } else {
                source
            }
        } else {
            // A space is dropped when the field is empty or the cursor is at its start. Other
            // spaces and deletions fall through unchanged.
            if (dest.isEmpty() || (dstart == 0 && dend == 0)) {
                return@InputFilter ""
            }
        }
        source
    }
}
