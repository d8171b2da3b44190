/*
 * Highlights a ClickableSpan under the finger and reports its text as a click or a long click. On
 * ACTION_DOWN onTouch finds the span, adds a background span over it, stores its text and the
 * start time, and posts a delayed runnable. ACTION_UP before the threshold reports a click, and
 * the runnable reports a long click if it fires first. Both paths end in clear, which cancels the
 * runnable, removes the highlight and resets the shared state, so only one press is tracked at a
 * time.
 */
package com.prilebex.base.utils.text

import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * TextViewLinkTouchListener responds when a link inside of a TextView is clicked. It
 * registers the clicked link and determines whether its a single or long click.
 */
class TextViewLinkTouchListener(
    // Background color for selected text.
    private val selectionColor: Int,
    // Relays single clicks on a link.
    private val onClick: (String) -> Unit,
    // Relays long clicks on a link.
    private val onLongClick: (String) -> Unit,
    // Interval for long click to be responded.
    private val longClickThreshold: Long = 350
) : View.OnTouchListener {

    /**
     * Held weakly so the posted runnable can reach the view without keeping it alive; clear
     * empties it.
     */
    private var textViewReference = WeakReference<TextView>(null)
    private val handler = Handler(Looper.getMainLooper())
    private val selectionSpan = BackgroundColorSpan(selectionColor)
    private var selectionUrl = ""
    private var lastTouchTimestamp: Long = -1

    override fun onTouch(widget: View, event: MotionEvent?): Boolean {
        val textView = widget as? TextView ?: return false
        textViewReference = WeakReference(textView)
        event ?: return false
        val action = event.action

        // Only SpannedString text is handled; any other text type lets the touch pass through
        // unhandled.
        val text = textView.text as? SpannedString ?: return false
        val spannable = SpannableString.valueOf(text)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val link = findSpannableLink(
                    textView,
                    calculateX(event, textView),
                    calculateY(event, textView),
                    spannable
                ) ?: return false

                val selectionStartIndex = spannable.getSpanStart(link)
                val selectionEndIndex = spannable.getSpanEnd(link)

                spannable.setSpan(
                    selectionSpan,
                    selectionStartIndex,
                    selectionEndIndex,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // The span's visible characters, not any target stored in the span, become the
                // value passed to both callbacks.
                selectionUrl = spannable.subSequence(selectionStartIndex, selectionEndIndex).toString()
                textView.text = spannable
                lastTouchTimestamp = System.currentTimeMillis()

                handler.postDelayed(longClickRunnable, longClickThreshold)

                // Returning true on ACTION_DOWN is what keeps the later UP and CANCEL events
                // coming to this listener.
                return true
            }
            MotionEvent.ACTION_UP -> {
                // After a long click, clear has already set lastTouchTimestamp to -1, so the
                // difference is the whole clock value and no single click follows.
                if (System.currentTimeMillis() - lastTouchTimestamp < longClickThreshold) {
                    onClick.invoke(selectionUrl)
                }
                clear(textView, spannable)
            }
            MotionEvent.ACTION_CANCEL -> {
                clear(textView, spannable)
            }
        }

        return false
    }

    /**
     * Maps touch coordinates into layout coordinates: x 120 with 20 px of left padding and no
     * scroll gives 100.
     */
    private fun calculateX(event: MotionEvent, textView: TextView): Int {
        return event.x.toInt() - textView.totalPaddingLeft + textView.scrollX
    }

    private fun calculateY(event: MotionEvent, textView: TextView): Int {
        return event.y.toInt() - textView.totalPaddingTop + textView.scrollY
    }

    private fun findSpannableLink(
        textView: TextView,
        x: Int,
        y: Int,
        textSpans: Spannable
    ): ClickableSpan? {
        val layout = textView.layout
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())

        // Takes the spans that cover the character offset; the first one wins, and null means the
        // touch missed every link.
        return textSpans.getSpans(offset, offset, ClickableSpan::class.java)
            .firstOrNull()
    }

    private val longClickRunnable = Runnable {
        onLongClicked()
    }

    private fun onLongClicked() {
        onLongClick.invoke(selectionUrl)
        val textView = textViewReference.get() ?: return
        val text = textView.text as? SpannedString ?: return
        val spannable = SpannableString.valueOf(text)

        clear(textView, spannable)
    }

    private fun clear(textView: TextView, text: Spannable) {
        handler.removeCallbacks(longClickRunnable)
        text.removeSpan(selectionSpan)
        textView.text = text

        selectionUrl = ""

        lastTouchTimestamp = -1

        textViewReference.clear()
    }

}
