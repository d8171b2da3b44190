/*
 * Declares how callers show short user messages, as toasts or snackbars, from either a
 * string-resource id or literal text, and how all pending ones are cancelled.
 */
package com.prilebex.base.message

import android.view.View
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.StringRes

interface MessageController {

    fun showToast(@StringRes textResId: Int, duration: Int = Toast.LENGTH_LONG)

    fun showToast(text: String, duration: Int = Toast.LENGTH_LONG)

    /**
     * Null colours and action label leave the choice to the implementation; the listener defaults
     * to doing nothing.
     */
    fun showSnack(
        @StringRes stringId: Int,
        @ColorInt backgroundColor: Int? = null,
        @StringRes actionStringId: Int? = null,
        @ColorInt buttonColor: Int? = null,
        duration: Int = DEFAULT_SNACK_DURATION,
        listener: (View) -> Unit = {}
    )

    fun showSnack(
        message: String,
        @ColorInt backgroundColor: Int? = null,
        @StringRes actionStringId: Int? = null,
        @ColorInt buttonColor: Int? = null,
        duration: Int = DEFAULT_SNACK_DURATION,
        listener: (View) -> Unit = {}
    )

    fun cancelAll()

    companion object {
        private const val DEFAULT_SNACK_DURATION: Int = 0
    }
}
