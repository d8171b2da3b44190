@file:JvmName("PlayPauseCircleDrawableKt")

package com.prilebex.skylex_app.drawable

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

import androidx.annotation.ColorRes

import com.prilebex.skylex_app.base.utils.ext.color

/**
 * Shows pause when checked and play when unchecked. The color is applied with SRC_IN, so only the
 * icon shapes take it.
 */
fun createPausePlaySelectorDrawable(context: Context, @ColorRes color: Int): Drawable =
        StateListDrawable().apply selector@{
            val colorFilter = PorterDuffColorFilter(
                    context.color(color),
                    PorterDuff.Mode.SRC_IN
            )

            val checkedState = intArrayOf(android.R.attr.state_checked)
            addState(checkedState, PlayPauseCircleDrawable(context).apply {
                usePlayIcon = false
                this@selector.colorFilter = colorFilter
            })

            // A negated attribute matches any state where it is absent.
            val unCheckedState = intArrayOf(-android.R.attr.state_checked)
            addState(unCheckedState, PlayPauseCircleDrawable(context).apply {
                usePlayIcon = true
                this@selector.colorFilter = colorFilter
            })
        }
