// Stands in for ShowMoreTextView (com.skyhope.showmoretextview): a TextView that cuts long text to a number of lines, with a "more"/"less" toggle.
package com.skyhope.showmoretextview

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.doOnLayout

open class ShowMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var showingLine = 0
    private var fullText = ""
    private var showMoreText = "more"
    private var showLessText = "less"
    private var showMoreColor = currentTextColor
    private var showLessColor = currentTextColor

    fun addShowMoreText(text: String) {
        showMoreText = text
    }

    fun addShowLessText(text: String) {
        showLessText = text
    }

    fun setShowMoreColor(color: Int) {
        showMoreColor = color
    }

    fun setShowLessTextColor(color: Int) {
        showLessColor = color
    }

    /** Takes the text set so far as the full text and, once laid out, shows it cut to [lines] lines (per SaveState). */
    fun setShowingLine(lines: Int) {
        showingLine = lines
        fullText = text.toString()
        movementMethod = LinkMovementMethod.getInstance()
        doOnLayout { render() }
    }

    private fun render() {
        val width = width - totalPaddingLeft - totalPaddingRight
        if (showingLine <= 0 || width <= 0) return
        val layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length, paint, width).build()
        if (layout.lineCount <= showingLine) return
        text = if (SaveState.isCollapse) {
            // room on the last shown line for "... more"
            val end = (layout.getLineEnd(showingLine - 1) - showMoreText.length - 4).coerceAtLeast(0)
            val cut = fullText.substring(0, end)
            withToggle(cut.substringBeforeLast(' ', cut).trimEnd() + "... ", showMoreText, showMoreColor)
        } else {
            withToggle("$fullText ", showLessText, showLessColor)
        }
    }

    private fun withToggle(body: String, label: String, color: Int): CharSequence =
        SpannableStringBuilder(body).append(label, object : ClickableSpan() {
            override fun onClick(widget: View) {
                SaveState.isCollapse = !SaveState.isCollapse
                render()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
