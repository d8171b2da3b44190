/*
 * Slides a button horizontally into place or out to the right over 250 ms. A flag remembers the
 * last finished state so that repeated requests for that state are ignored. The flag changes only
 * when an animation ends, so calls made while an animation runs are not filtered by it.
 */
package com.prilebex.skylex_app.features.main

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.MarginLayoutParamsCompat

private const val ANIM_DURATION = 250L

class BackToCallBtnAnimator {

  /**
   * Starts false, which matches MainActivity moving the button off screen after its first layout.
   */
  private var isButtonVisible: Boolean = false

  fun show(show: Boolean, button: View) {
    if (show) {
      showButton(button)
    } else {
      hideButton(button)
    }
  }

  private fun showButton(button: View) {
    if (isButtonVisible) return
    button.animate()
        .translationX(0f)
        .setDuration(ANIM_DURATION)
        .setInterpolator(AccelerateDecelerateInterpolator())
        .withEndAction {
          isButtonVisible = true
        }
        .start()
  }

  private fun hideButton(button: View) {
    if (!isButtonVisible) return
    val margin = if (button.layoutParams is ViewGroup.MarginLayoutParams) {
      val params = button.layoutParams as ViewGroup.MarginLayoutParams
      MarginLayoutParamsCompat.getMarginEnd(params)
    } else {
      0
    }

    button.animate()
        .translationX(button.width.toFloat() + margin)
        .setDuration(ANIM_DURATION)
        .setInterpolator(AccelerateDecelerateInterpolator())
        .withEndAction {
          isButtonVisible = false
        }
        .start()
  }

}
