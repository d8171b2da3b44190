/*
 * Slides a view up into place while fading it in, or slides it down by its own measured height
 * while fading it out, over 250 ms. Call initButton after the view is measured, because its hidden
 * offset comes from measuredHeight.
 */
package com.prilebex.skylex_app.features.sharing.utils

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class ButtonAnimator {
  private val ANIMATION_DURATION = 250L

  fun initButton(button: View) {
    button.translationY = button.measuredHeight.toFloat()
    button.alpha = 0f
    button.visibility = View.GONE
  }

  fun showButton(
    button: View,
    show: Boolean
  ) {
    animateLoader(button, show)
  }

  private fun animateLoader(
    button: View,
    show: Boolean
  ) {
    // Cancelling first lets a new call cut off a running animation and continue from the current
    // position.
    button.animate().cancel()

    val targetTranslation = if (show) 0f else button.measuredHeight.toFloat()
    val targetAlpha = if (show) 1f else 0f

    button.animate()
      .alpha(targetAlpha)
      .translationY(targetTranslation)
      .setDuration(ANIMATION_DURATION)
      .setInterpolator(AccelerateDecelerateInterpolator())
      .apply {
        // Visibility is set when showing starts but only after hiding ends, so the view stays
        // visible during both animations.
        if (show) {
          withStartAction { button.visibility = View.VISIBLE }
        } else {
          withEndAction { button.visibility = View.GONE }
        }
      }
      .start()

  }

}
