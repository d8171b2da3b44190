package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prilebex.skylex_app.R

/**
 * A lawyer's slogan (tv_title, with the layout's hint while empty) and its edit button (btn_edit),
 * both children in the host layout.
 */
class SloganView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /** The slogan shown; empty when none is set (the hint is not part of it). */
    val title: String
        get() = findViewById<TextView>(R.id.tv_title)?.text?.toString().orEmpty()

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    fun setEditable(editable: Boolean) {
        findViewById<View>(R.id.btn_edit)?.visibility = if (editable) View.VISIBLE else View.GONE
    }
}
