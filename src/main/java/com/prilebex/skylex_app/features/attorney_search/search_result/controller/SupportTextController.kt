/*
 * Shows plain string items as single TextView rows in the search result list.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result.controller

import android.view.ViewGroup
import android.widget.TextView
import com.prilebex.skylex_app.R
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class SupportTextController : BindableItemController<String, SupportTextController.Holder>() {

    /**
     * The id comes from the string's hash, so two equal strings get the same id.
     */
    override fun getItemId(item: String): String = item.hashCode().toString()

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<String>(parent,
        R.layout.item_search_support_text
    ) {
        // The layout's root view must be a TextView, because itemView is cast to one.
        override fun bind(item: String) {
            (itemView as TextView).text = item
        }
    }
}
