package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import android.view.View
import android.view.animation.AccelerateInterpolator

class DescriptionAnimator {

    /**
     * Set when a fade is requested, so while a fade is running it already holds the state the
     * description is heading to.
     */
    private var isDescriptionVisible = false

    private val ANIMATION_DURATION = 200L

    fun showDescription(show: Boolean, view: View) {
        if (show) {
            showView(view)
        } else {
            hideView(view)
        }
    }

    private fun showView(view: View) {
        // Repeated show requests do nothing once a fade-in has been requested.
        if (isDescriptionVisible) return
        isDescriptionVisible = true

        view.animate()
                .alpha(1.0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .withStartAction {
                    // Made visible as the fade starts so the alpha change can be seen.
                    view.visibility = View.VISIBLE
                }
                .withEndAction {
                    isDescriptionVisible = true
                }
                .start()
    }

    private fun hideView(view: View) {
        if (!isDescriptionVisible) return
        isDescriptionVisible = false

        view.animate()
                .alpha(0.0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .withEndAction {
                    // Removed from layout only after the fade-out completes.
                    view.visibility = View.GONE
                    isDescriptionVisible = false
                }
                .start()
    }
}
