package com.prilebex.skylex_app.features.chat_rooms.controller

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R

/**
 * Divider between the rows of the chat and chat member lists, starting where the text after the
 * avatar starts.
 */
class ChatRoomsDividerDecorator(
    context: Context
) : RecyclerView.ItemDecoration() {

    private val startMargin = 76.dpToPx
    private val divider = ContextCompat.getDrawable(context, R.drawable.divider_gray)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val safeDivider = divider ?: return
        // No divider below the last child
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            safeDivider.setBounds(startMargin, child.bottom - safeDivider.intrinsicHeight, child.width, child.bottom)
            safeDivider.draw(c)
        }
    }
}
