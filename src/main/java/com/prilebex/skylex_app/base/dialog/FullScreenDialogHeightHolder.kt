package com.prilebex.skylex_app.base.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Keeps the height of a full-screen bottom sheet: the height of the activity's window content,
 * measured once and kept across state restore.
 */
class FullScreenDialogHeightHolder {

    var desiredHeight: Int = 0
        private set

    fun saveDialogHeight(outState: Bundle) {
        outState.putInt(KEY_DIALOG_HEIGHT, desiredHeight)
    }

    fun calculateDialogHeight(activity: FragmentActivity, savedInstanceState: Bundle?) {
        val savedHeight = savedInstanceState?.getInt(KEY_DIALOG_HEIGHT) ?: 0
        desiredHeight = when {
            savedHeight > 0 -> savedHeight
            desiredHeight > 0 -> desiredHeight
            else -> activity.window.decorView.rootView.height.takeIf { it > 0 }
                ?: activity.findViewById<View>(android.R.id.content)?.height?.takeIf { it > 0 }
                ?: activity.resources.displayMetrics.heightPixels
        }
    }

    private companion object {
        const val KEY_DIALOG_HEIGHT = "full_screen_dialog_height"
    }
}
