/*
 * A text view drawn on a rounded-rectangle shape background whose fill color is read from the
 * MessagesCountView styleable, falling back to red when no attributes are given or the color is
 * unset.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textview.MaterialTextView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R

class MessagesCountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MaterialTextView(context, attrs, defStyle) {

    private var bgColor: Int = Color.RED

    init {
        // Must run before the drawable is built, because the fill color below reads bgColor only
        // once; changing bgColor later would not repaint the background.
        getAttributes(context, attrs)

        val shapeDrawable = MaterialShapeDrawable(
            ShapeAppearanceModel.Builder()
                .setAllCornerSizes(10.dpToPx.toFloat())
                .build()
        )
        shapeDrawable.fillColor = ColorStateList.valueOf(bgColor)
        background = shapeDrawable
    }

    private fun getAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.theme
                .obtainStyledAttributes(attrs, R.styleable.MessagesCountView, 0, 0)
            try {
                // Index 0 is the first attribute declared in the MessagesCountView styleable, and
                // the finally block recycles the array even if getColor throws.
                bgColor = typedArray.getColor(0, Color.RED)
            } finally {
                typedArray.recycle()
            }
        }
    }
}
