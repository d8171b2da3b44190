package com.prilebex.skylex_app.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.utils.dpToPx

/**
 * Space between the items of a horizontal list: every item but the first gets [space] pixels
 * before it.
 */
class SpacesItemDecoration(private val space: Int = 8.dpToPx) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space
    }
}
