/*
 * Tracks the soft keyboard through window insets on a root view and pads that view by them. The
 * first insets mark the keyboard-closed baseline; a later bottom inset above it counts as opened
 * and scrolls the list by the growth. The three state fields live in the instance and persist
 * across callbacks. attach installs the listener and detach removes it.
 */
package com.prilebex.skylex_app.features.chat_room.util

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.log.SkylexLog
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets

class ChatKeyboardListener {


    /**
     * Stays Initial until the first insets arrive; closedState then holds the baseline and
     * currentState the state last chosen.
     */
    private var closedState: KeyboardState = KeyboardState.Initial
    private var openedState: KeyboardState = KeyboardState.Initial
    private var currentState: KeyboardState = KeyboardState.Initial

    sealed class KeyboardState {
        object Initial : KeyboardState()
        data class Opened(val keyboardSize: Int) : KeyboardState()
        data class Closed(val bottomSize: Int) : KeyboardState()

        /**
         * Non-zero only for Opened, as bottomPadding is only for Closed, so
         * closedState.bottomPadding reads 0 while still Initial.
         */
        val keyboardPadding: Int
            get() = when (this) {
                is KeyboardState.Opened -> keyboardSize
                else -> 0
            }

        val bottomPadding: Int
            get() = when (this) {
                is KeyboardState.Closed -> bottomSize
                else -> 0
            }
    }

    fun attach(
        root: ViewGroup,
        recyclerView: RecyclerView
    ) {
        root.doOnApplyWindowInsets { v: View, insets: WindowInsetsCompat ->
            if (currentState is KeyboardState.Initial) {
                // The first insets received are taken as the keyboard-closed baseline.
                // Every later check compares against this value.
                closedState = KeyboardState.Closed(insets.systemWindowInsetBottom)
                currentState = closedState
            }

            // The keyboard is open when the bottom inset exceeds the one recorded with it closed;
            // when it opens, scroll the list up by the difference.
            if (insets.systemWindowInsetBottom > closedState.bottomPadding && currentState !is KeyboardState.Opened) {
                // The `!is Opened` guard scrolls only on the transition. With baseline 48 and
                // inset 800 the list scrolls 752; a later 900 while open neither scrolls nor
                // updates openedState.
                openedState = KeyboardState.Opened(insets.systemWindowInsetBottom)
                currentState = openedState
                SkylexLog.log("opened, ${insets.systemWindowInsetBottom - closedState.bottomPadding}")
                // post runs the scroll on a later pass of the message queue, after this callback
                // has applied the new padding below.
                recyclerView.post {
                    recyclerView.scrollBy(
                        0,
                        insets.systemWindowInsetBottom - closedState.bottomPadding
                    )
                }
            } else if (insets.systemWindowInsetBottom <= closedState.bottomPadding) {
                // An equal or smaller inset restores the baseline, so the next rise counts as a
                // fresh opening.
                currentState = closedState
                SkylexLog.log("closed")
            }


            // Left and right padding are kept; top and bottom are replaced by the current insets.
            v.setPadding(
                v.paddingLeft,
                insets.systemWindowInsetTop,
                v.paddingRight,
                insets.systemWindowInsetBottom
            )
            // The insets this lambda ends with have top and bottom zeroed, since the padding above
            // already covers them.
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private val itemVisibleRect = Rect()
    private val recyclerVisibleRect = Rect()

    /**
     * Returns 0 when there is no layout manager or the item's view is not laid out; otherwise it
     * turns the visible height from the two global rects into a percent of the item's height.
     */
    private fun getRecyclerItemVisibilityPercent(
        recyclerView: RecyclerView,
        itemPosition: Int
    ): Int {
        recyclerView.getGlobalVisibleRect(recyclerVisibleRect)
        recyclerView.layoutManager?.run {
            val vh = findViewByPosition(itemPosition)
            if (vh != null) {
                vh.getGlobalVisibleRect(itemVisibleRect)
                val visibleHeight =
                    if (itemVisibleRect.bottom >= recyclerVisibleRect.bottom) recyclerVisibleRect.bottom - itemVisibleRect.bottom else itemVisibleRect.bottom - recyclerVisibleRect.top
                SkylexLog.log("vh: $visibleHeight")
                return visibleHeight * 100 / vh.height
            } else return 0
        }
        return 0
    }


    /**
     * The state fields are not reset, so a later attach keeps the old baseline.
     */
    fun detach(root: ViewGroup) {
        root.clearInsetsListener()
    }

}
