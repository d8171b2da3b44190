/*
 * Binds achievement rows (title, description, icon) into SimpleInfoPanelView items for an
 * easyadapter list. Subclasses supply the icon and may override the title and description colours.
 * The delete and click callbacks receive the holder's adapter position, and the delete icon is
 * shown only when showDelete is set.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.view.SimpleInfoPanelView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

abstract class AchievementController(
    private val showDelete: Boolean = false,
    private val onDeleteClick: (Int) -> Unit = {  },
    private val onItemClick: (Int) -> Unit = {  }
) : BindableItemController<AchievementInfo, AchievementController.Holder>() {

    open val titleColorResId: Int = R.color.tundora

    open val descriptionColorResId: Int = R.color.black

    @get:DrawableRes
    abstract val imageResId: Int

    // The data class hashCode includes randomId, so entries with equal title and description still
    // get distinct ids.
    override fun getItemId(data: AchievementInfo): String = data.hashCode().toString()

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(
        parent: ViewGroup
    ) : BindableViewHolder<AchievementInfo>(parent, R.layout.item_achievement) {

        override fun bind(data: AchievementInfo) {
            (itemView as SimpleInfoPanelView).apply {
                setTitleColorInt(color(titleColorResId))
                setDescriptionColorInt(color(descriptionColorResId))
                setTitle(data.title)
                setDescription(data.description)
                setIcon(imageResId)
                // adapterPosition is read at click time, not bind time, so the callbacks get the
                // row's current position.
                setOnDeleteClickAction { onDeleteClick(adapterPosition) }
                setOnClickListener { onItemClick(adapterPosition) }
                findViewById<ImageView>(R.id.iv_delete).visibility = if (showDelete) View.VISIBLE else View.GONE
            }
        }
    }
}
