/*
 * Draws a divider over the RecyclerView under each visible child whose next visible child has the
 * same row type. Only pairs of create-chat action rows and pairs of contact info rows qualify,
 * matched by the layout ids their controllers return as view type. Title rows and mixed pairs get
 * no divider.
 */
package com.prilebex.skylex_app.features.create_chat.controller

import android.content.Context
import android.graphics.Canvas

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R

class ContactsDividerDecorator(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * The divider starts 80dp from the left, converted to pixels, and runs to the row's width.
     */
    private val marginLeft = 80.dpToPx
    private val divider = ContextCompat.getDrawable(context, R.drawable.divider_gray)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        // With zero or one child there is no pair to separate.
        if (childCount <= 1) return

        for (index in 0 until childCount) {
            if (index < childCount - 1) {
                val view = parent.getChildAt(index)
                val nextView = parent.getChildAt(index + 1)
                val viewItemType =
                    parent.findContainingViewHolder(view)?.itemViewType
                val nextViewItemType =
                    parent.findContainingViewHolder(nextView)?.itemViewType
                val isBetweenActions =
                    viewItemType == R.layout.item_create_chat_action && nextViewItemType == R.layout.item_create_chat_action
                val isBetweenContacts =
                    viewItemType == R.layout.item_contact_info && nextViewItemType == R.layout.item_contact_info

                // Divider is drawn only between two adjacent items of the same kind
                if (isBetweenActions || isBetweenContacts) {
                    // The divider's bottom sits on the row's bottom and covers its last
                    // intrinsicHeight pixels. For example, children action, action, title,
                    // contact, contact get dividers under the first and fourth only.
                    divider?.setBounds(
                        marginLeft, view.bottom - divider.intrinsicHeight, view.width, view.bottom
                    )
                    divider?.draw(c)
                }
            }
        }
    }
}
