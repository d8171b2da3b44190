package com.prilebex.skylex_app.features.select_country.controller

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R

/**
 * Divider between the rows of the country list, inset like the row's text.
 */
class SelectCountryDividerDecorator(
    context: Context
) : RecyclerView.ItemDecoration() {

    private val margin = 16.dpToPx
    private val divider = ContextCompat.getDrawable(context, R.drawable.divider_gray)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val safeDivider = divider ?: return
        // No divider below the last child
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            safeDivider.setBounds(margin, child.bottom - safeDivider.intrinsicHeight, child.width - margin, child.bottom)
            safeDivider.draw(c)
        }
    }
}
