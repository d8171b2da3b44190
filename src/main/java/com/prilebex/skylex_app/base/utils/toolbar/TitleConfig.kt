/*
 * Holds a toolbar title either as literal text or as a string resource id, and turns both into
 * text through a Context when asked.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import android.content.Context
import androidx.annotation.StringRes

sealed class TitleConfig {
    data class TitleString(val title: String) : TitleConfig()
    data class TitleRes(@StringRes val titleRes: Int) : TitleConfig()

    fun getTitle(context: Context): String {
        return when (this) {
            is TitleString -> title
            is TitleRes -> context.getString(titleRes)
        }
    }
}
