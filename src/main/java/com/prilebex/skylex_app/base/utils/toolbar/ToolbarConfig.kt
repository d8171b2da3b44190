package com.prilebex.skylex_app.base.utils.toolbar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.prilebex.skylex_app.R

/**
 * Only holder takes part in equals, hashCode and copy; the mutable settings below are ignored by
 * them.
 */
data class ToolbarConfig(val holder: ToolbarHolder) {
    var title: TitleConfig? = null
    var subtitle: TitleConfig? = null
    var toolbarBackgroundColorId = 0
    var elevation = 0
    var toolbarId = DEFAULT_TOOLBAR_ID  // Default toolbarId
    var onClickNavigationListener: (() -> Unit)? = null
    var isBackButtonEnabled = true

    @DrawableRes
    var backButtonResourceId: Int = R.drawable.ic_arrow_back

    @ColorRes
    var backButtonColorId: Int = R.color.white

    /**
     * Zero is never a valid resource id, so this leaves no back-icon drawable set.
     */
    fun hideBackButton() {
        backButtonResourceId = 0
    }

    fun title(titleString: String) {
        title = TitleConfig.TitleString(titleString)
    }

    fun title(@StringRes titleRes: Int) {
        title = TitleConfig.TitleRes(titleRes)
    }

    fun subtitle(titleString: String) {
        subtitle = TitleConfig.TitleString(titleString)
    }

    fun subtitle(@StringRes titleRes: Int) {
        subtitle = TitleConfig.TitleRes(titleRes)
    }

    fun removeTitle(){
        title = null
    }

    fun removeSubtitle(){
        subtitle = null
    }

    /**
     * Callers passing no value get 4; elevation stays 0 unless set here or directly.
     */
    fun elevate(elevationInt: Int = 4) {
        elevation = elevationInt
    }

    companion object {
        val DEFAULT_TOOLBAR_ID = R.id.base_toolbar_icl
    }
}
