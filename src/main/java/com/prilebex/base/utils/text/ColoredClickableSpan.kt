/*
 * Clickable text span that paints its range in one color, underlined only when asked, and runs a
 * no-argument callback on click.
 */
package com.prilebex.base.utils.text

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ColoredClickableSpan(
    private val color: Int, private val isUnderlined: Boolean = false, private val clickListener: () -> Unit
) : ClickableSpan() {

    override fun updateDrawState(tp: TextPaint) {
        tp.isUnderlineText = isUnderlined
        tp.color = color
    }

    override fun onClick(widget: View) {
        clickListener()
    }
}
