@file:JvmName("StartIntentHelperKt")

package com.prilebex.skylex_app.base.utils

/**
 * URI scheme for email addresses, the same value sendEmail passes to Uri.fromParts.
 */
private const val DEFAULT_EMAIL_SCHEME = "mailto"
