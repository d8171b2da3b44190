package com.prilebex.skylex_app.base.utils.ext

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

/**
 * For a horizontal list inside a vertical scroller: a drag that is more sideways than up or down
 * stays with the list.
 */
fun RecyclerView.createRecyclerTouchListener(): RecyclerView.OnItemTouchListener =
    object : RecyclerView.SimpleOnItemTouchListener() {
        private var downX = 0f
        private var downY = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                }
                MotionEvent.ACTION_MOVE -> if (abs(e.x - downX) > abs(e.y - downY)) {
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            return false
        }
    }

/** Once scrolling stops, settles the list on the item that [snapHelper] picks. */
fun createSnapScrollListener(snapHelper: SnapHelper): RecyclerView.OnScrollListener =
    object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val layoutManager = recyclerView.layoutManager ?: return
            val snapView = snapHelper.findSnapView(layoutManager) ?: return
            val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView) ?: return
            if (distance[0] != 0 || distance[1] != 0) recyclerView.smoothScrollBy(distance[0], distance[1])
        }
    }
