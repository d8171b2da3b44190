/*
 * Helpers that resolve color resources and detect a Russian locale.
 */
package com.prilebex.skylex_app.base.utils.ext

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat

fun Context.color(color: Int): Int = ContextCompat.getColor(this, color)

@JvmName("colorOf")
fun color(context: Context, color: Int): Int = ContextCompat.getColor(context, color)

/**
 * From API 24 the first entry of the locale list is used; earlier versions read the deprecated
 * single locale field.
 */
fun Context.isCurrentLocaleRu(): Boolean = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales.get(0).language
    } else {
        resources.configuration.locale.language
    }) == "ru"
