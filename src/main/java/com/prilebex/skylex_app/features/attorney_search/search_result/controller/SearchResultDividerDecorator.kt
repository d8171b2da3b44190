/*
 * Draws a thin gray divider over the bottom edge of each visible search result row except the
 * last. The drawable is loaded once and its bounds are reset for every child before it is drawn.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result.controller

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R

class SearchResultDividerDecorator(
    context: Context
) : RecyclerView.ItemDecoration() {

    /**
     * Dividers start 82dp from the left edge, so they do not run under the leading part of the
     * row.
     */
    private val startMargin = 82.dpToPx
    private val divider = ContextCompat.getDrawable(context, R.drawable.divider_gray)

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With zero or one child there is nothing to separate.
        if (parent.childCount <= 1) return

        // No divider below the last child
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)

            divider?.let { safeDivider ->
                val dividerLeft: Int = startMargin
                // The divider is drawn inside the child's bottom edge: a child bottom of 200 and
                // an intrinsic height of 2 give a top of 198.
                val dividerTop: Int = child.bottom - safeDivider.intrinsicHeight
                val dividerRight: Int = child.width
                val dividerBottom: Int = child.bottom

                safeDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
            }

            divider?.draw(c)
        }
    }
}
