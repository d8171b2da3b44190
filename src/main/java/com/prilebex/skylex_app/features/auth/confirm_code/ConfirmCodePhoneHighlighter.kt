package com.prilebex.skylex_app.features.auth.confirm_code

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color

class ConfirmCodePhoneHighlighter {

    /**
     * Returns the sms_code_sent text, followed by the phone in dodger blue if the phone is not
     * blank. A blank or all-space phone returns the text unhighlighted.
     */
    fun highlightPhone(context: Context, phone: String): Spannable {
        // 1) SpannableStringBuilder will let us append other strings,
        // determine the index at which you will color and change the color of text
        val spanBuilder = SpannableStringBuilder(context.getString(R.string.sms_code_sent))

        // 2) Check if you need to color text at all
        if (phone.trim().isEmpty()) {
            return spanBuilder
        }

        // 3) Now simply append the phone to your builder
        spanBuilder.append(" ")
        spanBuilder.append(phone)

        // 4) Find the start index of the text you want to color
        val indexOfPhoneStart = spanBuilder.indexOf(phone)

        // 5) Find the end index of the text you will be coloring
        // (which is the end of your main string)
        val indexOfPhoneEnd = spanBuilder.length

        // 6) Finally give the color to the text that we added to your string.
        spanBuilder.setSpan(
            ForegroundColorSpan(context.color(R.color.dodger_blue)),
            indexOfPhoneStart,
            indexOfPhoneEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spanBuilder
    }
}
