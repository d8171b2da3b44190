/*
 * Entry points for creating or changing a toolbar from an activity, a fragment or a ToolbarHolder.
 * buildToolbar always starts from a fresh ToolbarConfig, runs the caller's block on it and applies
 * it. updateToolbar first finds the view by id and reuses the config an earlier apply left in its
 * tag, so callers only set what changes. If there is no tag, it starts a fresh config with that
 * id.
 */
package com.prilebex.skylex_app.base.utils.toolbar

import android.app.Activity

import androidx.fragment.app.Fragment

inline fun buildToolbar(
    activity: Activity,
    init: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    // The init block runs before apply, so all of its settings are in place when the view is
    // configured.
    val config = ToolbarConfig(ToolbarHolder.ActivityHolder(activity))
        .apply { init() }

    return SkylexToolbar(config).apply()
}

inline fun buildToolbar(
    fragment: Fragment,
    init: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val config = ToolbarConfig(ToolbarHolder.FragmentHolder(fragment))
        .apply { init() }

    return SkylexToolbar(config).apply()
}

inline fun buildToolbar(
    holder: ToolbarHolder,
    init: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val config = ToolbarConfig(holder)
        .apply { init() }

    return SkylexToolbar(config).apply()
}

inline fun updateToolbar(
    activity: Activity,
    toolbarId: Int = ToolbarConfig.DEFAULT_TOOLBAR_ID,
    update: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.ActivityHolder(activity)

    val updatedToolbar =
        holder.findToolbar(toolbarId)?.let { toolbar ->
            val config = (toolbar.tag as? ToolbarConfig)
                ?: ToolbarConfig(holder).apply { this.toolbarId = toolbarId }
            config.apply { update() }

            SkylexToolbar(config).apply()
        }
            ?: SkylexToolbar(ToolbarConfig(holder))

    return updatedToolbar
}

inline fun updateToolbar(
    fragment: Fragment,
    toolbarId: Int = ToolbarConfig.DEFAULT_TOOLBAR_ID,
    update: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val holder = ToolbarHolder.FragmentHolder(fragment)

    val updatedToolbar =
        holder.findToolbar(toolbarId)?.let { toolbar ->
            val config = (toolbar.tag as? ToolbarConfig)
                ?: ToolbarConfig(holder).apply { this.toolbarId = toolbarId }
            config.apply { update() }

            SkylexToolbar(config).apply()
        }
            ?: SkylexToolbar(ToolbarConfig(holder))

    return updatedToolbar
}

inline fun updateToolbar(
    holder: ToolbarHolder,
    toolbarId: Int = ToolbarConfig.DEFAULT_TOOLBAR_ID,
    update: ToolbarConfig.() -> Unit = {}
): SkylexToolbar {
    val updatedToolbar =
        holder.findToolbar(toolbarId)?.let { toolbar ->
            val config = (toolbar.tag as? ToolbarConfig)
                ?: ToolbarConfig(holder).apply { this.toolbarId = toolbarId }
            config.apply { update() }

            SkylexToolbar(config).apply()
        }
            ?: SkylexToolbar(ToolbarConfig(holder))

    return updatedToolbar
}
