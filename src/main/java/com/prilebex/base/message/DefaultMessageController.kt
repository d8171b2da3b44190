/*
 * Routes user-facing messages through whichever activity is current. The resource-id overloads
 * resolve their text from that activity and hand off to the String overloads. Those replace any
 * previous toast or snackbar before showing the new one, and store it for cancelAll.
 */
package com.prilebex.base.message

import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.prilebex.base.utils.CurrentActivityHolder

/**
 * Shows toasts and snackbars on the activity the holder keeps. With no current activity nothing
 * is shown. Only the latest toast and snackbar are kept, so cancelAll hides what is on screen.
 */
class DefaultMessageController(
    private val activityHolder: CurrentActivityHolder,
) : MessageController {

    private var toast: Toast? = null
    private var snackbar: Snackbar? = null

    override fun showToast(textResId: Int, duration: Int) {
        activityHolder.currentActivity?.let { showToast(it.getString(textResId), duration) }
    }

    override fun showToast(text: String, duration: Int) {
        val activity = activityHolder.currentActivity ?: return
        // Cancelling first keeps toasts from queueing up one after another.
        toast?.cancel()
        toast = Toast.makeText(activity, text, duration).apply { show() }
    }

    override fun showSnack(
        stringId: Int,
        backgroundColor: Int?,
        actionStringId: Int?,
        buttonColor: Int?,
        duration: Int,
        listener: (View) -> Unit
    ) {
        activityHolder.currentActivity?.let {
            showSnack(it.getString(stringId), backgroundColor, actionStringId, buttonColor, duration, listener)
        }
    }

    override fun showSnack(
        message: String,
        backgroundColor: Int?,
        actionStringId: Int?,
        buttonColor: Int?,
        duration: Int,
        listener: (View) -> Unit
    ) {
        val root = activityHolder.currentActivity?.findViewById<View>(android.R.id.content) ?: return
        snackbar?.dismiss()
        snackbar = Snackbar.make(root, message, duration).apply {
            // A null colour leaves the Material default in place.
            backgroundColor?.let { setBackgroundTint(it) }
            // The listener is attached only when an action label is given; otherwise it is
            // ignored.
            actionStringId?.let { setAction(it, listener) }
            buttonColor?.let { setActionTextColor(it) }
            show()
        }
    }

    /**
     * Clearing both fields makes a second call do nothing.
     */
    override fun cancelAll() {
        toast?.cancel()
        toast = null
        snackbar?.dismiss()
        snackbar = null
    }
}
