package com.prilebex.skylex_app.base.utils.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

/**
 * Keeps the digits and a leading plus: "+7 (912) 345-67-89" gives "+79123456789".
 */
fun String.formatPhone(): String {
    val digits = filter { it.isDigit() }
    return if (trimStart().startsWith("+")) "+$digits" else digits
}

/** The substring with both ends clamped to the string. */
fun String.substringSafe(startIndex: Int, endIndex: Int): String {
    val start = startIndex.coerceIn(0, length)
    return substring(start, endIndex.coerceIn(start, length))
}

fun String.toClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, this))
}

/** The string, or [default] when it is null or blank. */
fun String?.valueOrDefault(default: String = "—"): String = if (isNullOrBlank()) default else this

fun EditText.isNotEmpty(): Boolean = !text.isNullOrEmpty()

fun TextView.setTextOrDefault(input: String?, default: String) {
    text = if (input.isNullOrBlank()) default else input
}

/** Shows the text, or hides the view when it is null or blank. */
fun TextView.setTextOrGone(text: String?) {
    this.text = text
    isVisible = !text.isNullOrBlank()
}

/**
 * Shows [text] with its first occurrence of [clickablePart] in [color], calling [onClick] when
 * that part is tapped.
 */
fun TextView.setTextWithClickablePart(text: String, clickablePart: String, @ColorRes color: Int, onClick: () -> Unit) {
    val spannable = SpannableString(text)
    val start = text.indexOf(clickablePart)
    if (start >= 0) {
        val end = start + clickablePart.length
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        movementMethod = LinkMovementMethod.getInstance()
    }
    this.text = spannable
}
