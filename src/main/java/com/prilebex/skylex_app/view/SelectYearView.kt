/*
 * Year picker built on a dropdown-style AutoCompleteTextView: populate supplies the choices and
 * either preselects the first one or shows a hint, and getUserInput reads back the current text.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import com.prilebex.skylex_app.R

class SelectYearView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_select_year, this)

        // Any touch opens the full list and focuses the field; returning false lets the field
        // still handle the touch normally.
        findViewById<AutoCompleteTextView>(R.id.tv_date).setOnTouchListener { view, _ ->
            performClick()
            with(view as AutoCompleteTextView) {
                showDropDown()
                requestFocus()
            }

            false
        }
    }

    fun getUserInput() = findViewById<AutoCompleteTextView>(R.id.tv_date).text.toString()

    fun populate(dates: List<String>, hint: String? = null) {
        findViewById<AutoCompleteTextView>(R.id.tv_date).setAdapter(
            ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                dates
            )
        )

        // Without a hint, dates must not be empty, since first() throws on an empty list; passing
        // false sets the text without filtering or popping up the list.
        if (hint == null) {
            findViewById<AutoCompleteTextView>(R.id.tv_date).setText(dates.first(), false)
        } else {
            findViewById<AutoCompleteTextView>(R.id.tv_date).hint = hint
        }
    }
}
