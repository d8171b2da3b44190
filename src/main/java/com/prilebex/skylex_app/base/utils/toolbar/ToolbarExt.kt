/*
 * Gives fragments and activities two ways into the toolbar builder. buildToolbar always starts
 * from a fresh ToolbarConfig, runs the caller's lambda on it and calls SkylexToolbar's apply.
 * updateToolbar first finds the toolbar view by id and reuses the ToolbarConfig stored in its tag,
 * so earlier settings are kept and only the lambda's changes differ.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import android.app.Activity
import androidx.fragment.app.Fragment

fun Fragment.buildToolbar(
    init: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.FragmentHolder(this)
    val config = ToolbarConfig(holder)
    config.init()
    return SkylexToolbar(config).apply()
}

fun Activity.buildToolbar(
    init: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.ActivityHolder(this)
    val config = ToolbarConfig(holder)
    config.init()
    return SkylexToolbar(config).apply()
}

fun Fragment.updateToolbar(
    toolbarId: Int = ToolbarConfig.DEFAULT_TOOLBAR_ID,
    update: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.FragmentHolder(this)
    // Attempt to find the existing toolbar
    val existingToolbar = holder.findToolbar(toolbarId)

    return if (existingToolbar != null) {
        // If the tag holds no ToolbarConfig, a fresh one pointed at the requested id is used, so
        // no earlier settings are carried over.
        val config = existingToolbar.tag as? ToolbarConfig
            ?: ToolbarConfig(holder).apply { this.toolbarId = toolbarId }
        config.update()
        SkylexToolbar(config).apply()
    } else {
        // When no toolbar view is found, the update lambda is not run and apply is not called, but
        // the caller still gets a SkylexToolbar.
        SkylexToolbar(ToolbarConfig(holder))
    }
}

fun Activity.updateToolbar(
    toolbarId: Int = ToolbarConfig.DEFAULT_TOOLBAR_ID,
    update: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.ActivityHolder(this)
    // Attempt to find the existing toolbar
    val existingToolbar = holder.findToolbar(toolbarId)

    return if (existingToolbar != null) {
        val config = existingToolbar.tag as? ToolbarConfig
            ?: ToolbarConfig(holder).apply { this.toolbarId = toolbarId }
        config.update()
        SkylexToolbar(config).apply()
    } else {
        SkylexToolbar(ToolbarConfig(holder))
    }
}
