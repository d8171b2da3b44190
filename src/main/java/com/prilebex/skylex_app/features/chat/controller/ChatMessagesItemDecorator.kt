/*
 * Sets vertical gaps between chat rows from adapter positions. Each row's bottom gap depends on
 * the previous position and its top gap on the next. Rows of the same direction sit 1dp apart and
 * rows that differ sit 4dp apart. The first position gets an 8dp bottom and the last an 8dp top.
 * For positions 0 incoming, 1 incoming and 2 outgoing, row 1 gets a 1dp bottom and a 4dp top.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx

class ChatMessagesItemDecorator(
    private val decoratorPredicate: ChatItemsDecoratorPredicate
) : RecyclerView.ItemDecoration() {

    private val spec = 8.dpToPx

    private val halfSpec = 4.dpToPx

    private val spec2 = 1.dpToPx

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With no adapter or no items this is -1, so no row matches the last-position branch.
        val lastItemPosition = (parent.adapter?.itemCount ?: 0) - 1
        val itemPosition = parent.getChildAdapterPosition(view)
        // Position 0 is tested before hasPrevItem, because it has no previous row to compare with.
        outRect.bottom = when {
            itemPosition == 0 -> spec
            decoratorPredicate.hasPrevItem(itemPosition) -> {
                if (decoratorPredicate.isSameMessageType(itemPosition, itemPosition - 1)) {
                    spec2
                } else {
                    halfSpec
                }
            }
            else -> halfSpec
        }

        outRect.top = when {
            itemPosition == lastItemPosition -> spec
            decoratorPredicate.hasNextItem(itemPosition, lastItemPosition) -> {
                if (decoratorPredicate.isSameMessageType(itemPosition, itemPosition + 1)) {
                    spec2
                } else {
                    halfSpec
                }
            }
            else -> halfSpec
        }
    }

}
