/*
 * Turns web URLs in message text into colored clickable spans that pass the URL to a listener,
 * then installs the text and a TextViewLinkTouchListener on the TextView. Linkify first marks URLs
 * with URLSpans. The consultation variant replaces each URL's text with a fixed label, while
 * parseMessageUrls keeps the text and swaps span types in place. Only the consultation variant
 * sets LinkMovementMethod.
 */
package com.prilebex.base.utils.text

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView

import androidx.core.text.util.LinkifyCompat

object MessageClickableSpansHelper {
    fun parseConsultationMessageUrls(
        tv: TextView,
        text: String,
        linkColor: Int,
        selectionColor: Int,
        urlClickListener: (String) -> Unit,
        urlLongClickListener: (String) -> Unit,
        confirmConsultation: String,
    ) {
        val spannableString = SpannableString(text)
        LinkifyCompat.addLinks(spannableString, Linkify.WEB_URLS)

        val spans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
        val replacedSpannableString = SpannableStringBuilder(spannableString)
        // Replace from the end so earlier offsets stay valid in the builder
        spans.sortedByDescending { spannableString.getSpanStart(it) }.forEach {
            // Offsets come from the unmodified string, yet they stay correct in the builder. For
            // example, in "see a.com and b.org" with label "Open", b.org at 14..19 is replaced
            // first, and then a.com at 4..9, giving "see Open and Open".
            val spanStart = spannableString.getSpanStart(it)
            val spanEnd = spannableString.getSpanEnd(it)
            // Captured before replacement, so each label's click reports its own original URL.
            val rawUrl = it.url
            val newText = SpannableString(confirmConsultation).apply {
                setSpan(
                    ColoredClickableSpan(linkColor, true) { urlClickListener(rawUrl) },
                    0, confirmConsultation.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            replacedSpannableString.replace(spanStart, spanEnd, newText)
            // Covers exactly the inserted label, measured in builder coordinates starting at
            // spanStart.
            replacedSpannableString.setSpan(
                ColoredClickableSpan(linkColor, true) { urlClickListener(rawUrl) },
                spanStart, spanStart + confirmConsultation.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tv.text = replacedSpannableString
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setOnTouchListener(TextViewLinkTouchListener(selectionColor, urlClickListener, urlLongClickListener))
    }

    fun parseMessageUrls(
        tv: TextView,
        text: String,
        linkColor: Int,
        selectionColor: Int,
        urlClickListener: (String) -> Unit,
        urlLongClickListener: (String) -> Unit
    ) {
        val spannableString = SpannableString(text)
        LinkifyCompat.addLinks(spannableString, Linkify.WEB_URLS)

        val spans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
        spans.forEach {
            val spanStart = spannableString.getSpanStart(it)
            val spanEnd = spannableString.getSpanEnd(it)
            // Reusing the original flags keeps the new span's boundary behaviour the same as the
            // Linkify span's.
            val spanFlags = spannableString.getSpanFlags(it)
            spannableString.setSpan(
                ColoredClickableSpan(linkColor) { urlClickListener(it.url) },
                spanStart, spanEnd, spanFlags
            )
            // Removing the URLSpan leaves only the colored span at that range.
            spannableString.removeSpan(it)
        }

        tv.text = spannableString
        tv.setOnTouchListener(TextViewLinkTouchListener(selectionColor, urlClickListener, urlLongClickListener))
    }
}
