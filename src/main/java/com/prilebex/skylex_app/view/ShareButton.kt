package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.prilebex.skylex_app.R

/**
 * Share button over a profile. Its children come from the host layout: iv_share (the icon) and
 * pb_share (the spinner shown while the share link is being made).
 */
class ShareButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var onShareClicked: () -> Unit = {}

    init {
        // Disabled while loading, so a second tap does not ask for another link.
        setOnClickListener { onShareClicked() }
    }

    fun render(state: ShareButtonState) {
        val isLoading = state is ShareButtonState.Loading
        isEnabled = !isLoading
        findViewById<View>(R.id.iv_share)?.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.pb_share)?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
