/*
 * Collects the settings for one toolbar: title, subtitle, colours, elevation, target view id,
 * navigation click and back button. The config is tied to a ToolbarHolder and filled through
 * setters or the title, subtitle and elevate helpers, which wrap raw strings and resource ids in
 * TitleConfig. The extension builders run a caller lambda over it before passing it to
 * SkylexToolbar.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.prilebex.skylex_app.R

/**
 * Only holder is a constructor property, so the generated equals, hashCode and copy ignore every
 * setting in the body.
 */
data class ToolbarConfig(val holder: ToolbarHolder) {
    // The settings below are also set with setX calls (the functions after them), so their Kotlin
    // setters take other JVM names.
    @set:JvmName("titleValue")
    var title: TitleConfig? = null
    @set:JvmName("subtitleValue")
    var subtitle: TitleConfig? = null
    var toolbarBackgroundColorId = 0
    var elevation = 0
    var toolbarId = DEFAULT_TOOLBAR_ID  // Default toolbarId
    @set:JvmName("onClickNavigationListenerValue")
    var onClickNavigationListener: (() -> Unit)? = null
    var isBackButtonEnabled = true

    @DrawableRes
    @set:JvmName("backButtonResourceIdValue")
    var backButtonResourceId: Int = R.drawable.ic_arrow_back

    @ColorRes
    @set:JvmName("backButtonColorIdValue")
    var backButtonColorId: Int = R.color.white

    fun setTitle(title: TitleConfig?) {
        this.title = title
    }

    fun setSubtitle(subtitle: TitleConfig?) {
        this.subtitle = subtitle
    }

    fun setOnClickNavigationListener(listener: (() -> Unit)?) {
        onClickNavigationListener = listener
    }

    fun setBackButtonResourceId(@DrawableRes resourceId: Int) {
        backButtonResourceId = resourceId
    }

    fun setBackButtonColorId(@ColorRes colorId: Int) {
        backButtonColorId = colorId
    }

    /**
     * Sets the icon id to 0 as well as clearing the flag, so both fields say the back button is
     * off.
     */
    fun hideBackButton() {
        backButtonResourceId = 0
        isBackButtonEnabled = false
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
     * Called without an argument, it sets elevation to 4.
     */
    fun elevate(elevationInt: Int = 4) {
        elevation = elevationInt
    }

    companion object {
        /**
         * This is the starting toolbarId of every new config and the lookup id updateToolbar uses
         * when none is given.
         */
        val DEFAULT_TOOLBAR_ID = R.id.base_toolbar_icl
    }
}
