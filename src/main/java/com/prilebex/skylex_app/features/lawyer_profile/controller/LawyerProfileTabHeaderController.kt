/*
 * Shows a plain string as a tab header row in an EasyAdapter list. The same string is the item id
 * and the text on screen.
 */
package com.prilebex.skylex_app.features.lawyer_profile.controller

import android.view.ViewGroup
import android.widget.TextView
import com.prilebex.skylex_app.R
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class LawyerProfileTabHeaderController : BindableItemController<String, LawyerProfileTabHeaderController.Holder>() {

    /**
     * The text is the id, so two headers with the same text get the same id.
     */
    override fun getItemId(data: String): String = data

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(
            parent: ViewGroup
    ) : BindableViewHolder<String>(parent, R.layout.item_lawyer_tab_header) {

        // The cast needs the item_lawyer_tab_header layout to have a TextView as its root view.
        override fun bind(data: String) {
            (itemView as TextView).text = data
        }
    }
}
