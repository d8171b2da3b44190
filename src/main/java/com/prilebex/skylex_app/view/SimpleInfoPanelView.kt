package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.prilebex.skylex_app.R

/**
 * A profile field: tv_title and tv_description, children in the host layout; in item_achievement
 * also an icon (iv_icon) and a delete button (iv_delete).
 */
class SimpleInfoPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val tvTitle: TextView? get() = findViewById(R.id.tv_title)
    private val tvDescription: TextView? get() = findViewById(R.id.tv_description)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setDescription(description: String) {
        tvDescription?.text = description
    }

    fun setTitleColorInt(@ColorInt color: Int) {
        tvTitle?.setTextColor(color)
    }

    fun setDescriptionColorInt(@ColorInt color: Int) {
        tvDescription?.setTextColor(color)
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        findViewById<ImageView>(R.id.iv_icon)?.setImageResource(iconResId)
    }

    fun setOnDeleteClickAction(action: () -> Unit) {
        findViewById<View>(R.id.iv_delete)?.setOnClickListener { action() }
    }

    /**
     * Hidden when the description is blank or only the profile's "no value" dash; shown otherwise,
     * so a later render with a filled value brings the field back.
     */
    fun hideIfEmpty() {
        val description = tvDescription?.text?.toString().orEmpty().trim()
        visibility = if (description.isEmpty() || description == NO_VALUE) View.GONE else View.VISIBLE
    }

    private companion object {
        const val NO_VALUE = "—"
    }
}
