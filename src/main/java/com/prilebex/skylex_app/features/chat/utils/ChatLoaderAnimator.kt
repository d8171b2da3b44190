/*
 * Slides a chat loading view vertically by the height given in the chat_room_loading_view_height
 * dimension. It shows the view by moving it to zero offset and hides it by moving it back up.
 */
package com.prilebex.skylex_app.features.chat.utils

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.prilebex.skylex_app.R

class ChatLoaderAnimator {

    /**
     * Milliseconds, as passed to the ViewPropertyAnimator.
     */
    private val ANIMATION_DURATION = 250L
    private val ANIMATION_DELAY = 300L

    fun initLoader(loader: View) {
        // Starts hidden, shifted up by its full height, so the first show slides it down into
        // place.
        loader.translationY =
            -loader.context.resources.getDimensionPixelOffset(R.dimen.chat_room_loading_view_height)
                .toFloat()
    }

    fun showLoader(loader: View, show: Boolean) {
        animateLoader(loader, show)
    }

    private fun animateLoader(loader: View, show: Boolean) {
        // Cancelling first stops rapid show and hide calls from stacking; the new animation
        // continues from the current offset.
        loader.animate().cancel()
        val translation =
            if (show) 0f
            else (-loader.context.resources.getDimensionPixelOffset(R.dimen.chat_room_loading_view_height).toFloat())
        loader.animate().translationY(translation).setDuration(ANIMATION_DURATION)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setStartDelay(if (show) 0L else ANIMATION_DELAY).start()
    }
}
