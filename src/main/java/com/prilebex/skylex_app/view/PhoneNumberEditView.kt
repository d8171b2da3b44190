/*
 * Builds a labelled text input from view_simple_edit_text, with a hint, an editable value and an
 * optional description line beneath it. The title and description setters write straight into the
 * child views, and text is read back from the edit field whenever it is asked for. XML attributes
 * are applied during init, after inflation, because the setters look up the inflated children.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.showErrorOnEmpty

class PhoneNumberEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Shown as the TextInputLayout hint; the backing field lets the getter return the last value
     * set.
     */
    var title: String = ""
        set(value) {
            field = value
            this.findViewById<TextInputLayout>(R.id.til_text).hint = value
        }

    var description: String = ""
        set(value) {
            field = value
            this.findViewById<TextView>(R.id.tv_description).text = value
            // An empty description uses GONE, so the line takes no space at all.
            this.findViewById<View>(R.id.tv_description).visibility =
                if (value.isNotEmpty()) View.VISIBLE else View.GONE
        }

    init {
        // Must come before getAttributes, which calls setters that need the inflated children.
        inflate(context, R.layout.view_simple_edit_text, this)
        orientation = VERTICAL
        getAttributes(context = context, attrs = attrs)
    }

    fun setText(value: String) {
        this.findViewById<TextInputEditText>(R.id.et_text).setText(value)
    }

    /**
     * Read fresh from the edit field on each access, so it reflects what the user has typed.
     */
    val text: String get() {
        return this.findViewById<TextInputEditText>(R.id.et_text).text.toString()
    }

    fun initErrorOnEmpty() {
        val til = this.findViewById<TextInputLayout>(R.id.til_text)
        til.showErrorOnEmpty()
    }


    private fun getAttributes(context: Context, attrs: AttributeSet?) {
        // With no attrs, as when built in code, nothing is applied and every property keeps its
        // empty default.
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.PhoneNumberEditView,
                0,
                0
            )
            try {
                // A missing attribute returns null, which becomes an empty string.
                this.title = typedArray.getString(R.styleable.PhoneNumberEditView_titled) ?: ""
                setText(typedArray.getString(R.styleable.PhoneNumberEditView_text) ?: "")
                this.description =
                    typedArray.getString(R.styleable.PhoneNumberEditView_description) ?: ""
            } finally {
                // Recycling in finally releases the typed array even if one of the setters throws.
                typedArray.recycle()
            }
        }
    }
}
