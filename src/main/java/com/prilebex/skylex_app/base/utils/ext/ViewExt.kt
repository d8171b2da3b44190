/*
 * Extension helpers for views: waits for the next layout pass, visibility setters that write only
 * on change, soft keyboard show and hide, margin updates and animated seek bar progress. Both
 * layout waits register a listener that unregisters itself on its first call, so each caller is
 * notified once. The boolean visibility setters all route through the three make functions, so the
 * same change check applies everywhere.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.SeekBar
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import com.prilebex.skylex_app.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Resumes at once when forceIfLaidOnce is true and the view is already laid out; otherwise
 * suspends until the next layout change callback.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@SuppressLint("ClickableViewAccessibility")
suspend fun View.awaitNextLayout(forceIfLaidOnce: Boolean = true) = suspendCancellableCoroutine { cont ->
    val listener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removing itself before resuming keeps a later layout from resuming the same
            // continuation a second time.
            v?.removeOnLayoutChangeListener(this)
            cont.resume(Unit)
        }
    }

    if (forceIfLaidOnce && isLaidOut) {
        cont.resume(Unit)
    } else {
        // The cancellation hook is set before the listener is added, so a cancelled wait never
        // leaves the listener attached to the view.
        cont.invokeOnCancellation {
            removeOnLayoutChangeListener(listener)
        }
        addOnLayoutChangeListener(listener)
    }
}

/**
 * Runs f once, at the first global layout after the call, even if the view was already laid out.
 */
inline fun View.waitForLayout(crossinline f: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregistered first, because global layout fires on every layout pass of the tree.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            f()
        }
    })
}

fun View.color(@ColorRes color: Int) = context.color(color)

fun View.makeVisible() {
    // Visibility is written only when it differs from the current value; the other make functions
    // follow the same pattern.
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.makeGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.makeInvisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * False hides with GONE, not INVISIBLE, so the view also gives up its space.
 */
fun View.setVisible(visible: Boolean) {
    if (visible) {
        makeVisible()
    } else {
        makeGone()
    }
}

fun View.setInvisible(invisible: Boolean) {
    if (invisible) {
        makeInvisible()
    } else {
        makeVisible()
    }
}

/**
 * True means GONE here, whatever the parameter name says.
 */
fun View.setGone(invisible: Boolean) {
    if (invisible) {
        makeGone()
    } else {
        makeVisible()
    }
}

fun View.showKeyboard() {
    // Focus is requested first so the input method has a view to attach to.
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
}

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the keyboard is hidden for the whole window whichever view
    // holds focus.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Each default reads the current margin, so only the named sides change. For example,
 * updateMargins(top = 8) keeps bottom, start and end. Start and end follow the layout direction.
 * Without MarginLayoutParams nothing happens.
 */
fun View.updateMargins(
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
    start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
    end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
) {

    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        // The params are changed in place and then assigned back to layoutParams, which makes the
        // view request a new layout.
        topMargin = top
        bottomMargin = bottom
        marginStart = start
        marginEnd = end
    }?.let { layoutParams = it }
}

@SuppressLint("PrivateResource")
@RequiresApi(Build.VERSION_CODES.N)
fun SeekBar.updateProgress(progress: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Animates the change by passing true as the animate argument.
        setProgress(progress, true)
    } else {
        findViewById<SeekBar>(R.id.sb_progress).progress = progress
    }
}
