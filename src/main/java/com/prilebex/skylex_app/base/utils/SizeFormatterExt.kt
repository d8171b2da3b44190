/*
 * Formats a byte count as whole megabytes or kilobytes through string resources, truncating by
 * integer division. For example, 1536 bytes gives 1 KB, and anything under 1024 bytes uses the
 * kilobyte string with 0.
 */
package com.prilebex.skylex_app.base.utils

import android.content.Context

import com.prilebex.skylex_app.R

object SizeFormatterExt {

    fun formatBytesToSize(size: Long, context: Context): String {
        val kb = size / 1024
        val mb = kb / 1024

        return if (mb > 0) {
            context.getString(R.string.chat_messages_size_mb, mb)
        } else {
            if (kb > 0) {
                context.getString(R.string.chat_messages_size_kb, kb)
            } else {
                context.getString(R.string.chat_messages_size_kb, 0)
            }
        }
    }

}
