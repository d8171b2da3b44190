package com.prilebex.skylex_app.base.utils.ext

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.prilebex.skylex_app.base.insets.BottomInsetsType

/**
 * Sets [block] as the view's insets listener and asks for insets, now or once the view is attached.
 */
fun View.doOnApplyWindowInsets(block: (view: View, insets: WindowInsetsCompat) -> WindowInsetsCompat) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets -> block(view, insets) }
    requestApplyInsetsWhenAttached()
}

fun View.clearInsetsListener() {
    ViewCompat.setOnApplyWindowInsetsListener(this, null)
}

@JvmName("clearInsetsListenerOf")
fun clearInsetsListener(view: View) = view.clearInsetsListener()

fun View.requestApplyInsetsWhenAttached() {
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * The same insets with the named system window sides replaced.
 */
fun WindowInsetsCompat.updateSystemWindowInsets(
    left: Int = systemWindowInsetLeft,
    top: Int = systemWindowInsetTop,
    right: Int = systemWindowInsetRight,
    bottom: Int = systemWindowInsetBottom
): WindowInsetsCompat = WindowInsetsCompat.Builder(this)
    .setSystemWindowInsets(Insets.of(left, top, right, bottom))
    .build()

/**
 * Keeps in [View.getTag] where the bottom inset comes from: the keyboard when it is shown,
 * otherwise the navigation bar.
 */
fun View.rememberBottomInsetsType(insets: WindowInsetsCompat) {
    val bottom = insets.systemWindowInsetBottom
    tag = if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
        BottomInsetsType.Keyboard(bottom)
    } else {
        BottomInsetsType.BottomNav(bottom)
    }
}
