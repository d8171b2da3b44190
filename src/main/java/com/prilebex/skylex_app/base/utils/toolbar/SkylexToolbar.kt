/*
 * Applies a ToolbarConfig to the Toolbar that the config's holder finds by id. It sets title,
 * subtitle, navigation icon, navigation click, background colour and elevation, in that order. The
 * config is stored on the view's tag afterwards. apply returns the same instance whether or not
 * the view is found, so a missing toolbar changes nothing and raises no error. A resource id of 0
 * means "leave as is" for the back icon, its tint and the background colour.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.base.utils.ext.tint

data class SkylexToolbar(private val config: ToolbarConfig) {

    private val context get() = config.holder.context

    fun apply() = config.holder.findToolbar(config.toolbarId)?.let { toolbar ->
        initToolbar(toolbar)
        // Kept on the view so updateToolbar can pick up the current config
        toolbar.tag = config
        this
    } ?: this

    private fun initToolbar(toolbar: Toolbar) {
        initTitle(toolbar)
        initSubTitle(toolbar)
        initBackButton(toolbar)
        initNavigationClick(toolbar)
        initBackgroundColor(toolbar)
        initElevation(toolbar)
    }

    private fun initTitle(toolbar: Toolbar) {
        // A null title leaves the toolbar's current title untouched.
        config.title?.let { title ->
            toolbar.title = title.getTitle(context)
        }
    }

    private fun initSubTitle(toolbar: Toolbar) {
        // Unlike the title, a null subtitle clears any subtitle already shown.
        toolbar.subtitle = config.subtitle?.getTitle(context)
    }

    private fun initBackButton(toolbar: Toolbar) {
        if (!config.isBackButtonEnabled) {
            toolbar.navigationIcon = null
            return
        }

        // If the back button is enabled but the id is 0, the current navigation icon is kept.
        if (config.backButtonResourceId != 0) {
            val drawable = ContextCompat.getDrawable(context, config.backButtonResourceId)
            toolbar.navigationIcon = if (config.backButtonColorId != 0) {
                drawable.tint(ContextCompat.getColor(context, config.backButtonColorId))
            } else {
                drawable
            }
        }
    }

    private fun initNavigationClick(toolbar: Toolbar) {
        toolbar.setNavigationOnClickListener {
            // A configured listener replaces the default back press; the holder's onBackPressed
            // runs only when no listener is set.
            config.onClickNavigationListener?.invoke() ?: config.holder.onBackPressed()
        }
    }

    private fun initBackgroundColor(toolbar: Toolbar) {
        if (config.toolbarBackgroundColorId != 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, config.toolbarBackgroundColorId))
        }
    }

    private fun initElevation(toolbar: Toolbar) {
        // Elevation is given in dp and converted to pixels for the screen density.
        ViewCompat.setElevation(toolbar, config.elevation.dpToPx.toFloat())
    }
}
