/*
 * Renders a section title row for a ContactWrapper.ContactKey by putting its key string into
 * tv_title. The controller uses the wrapper's id as the item id and creates holders inflated from
 * item_contacts_title.
 */
package com.prilebex.skylex_app.features.create_chat.controller

import android.view.ViewGroup
import android.widget.TextView

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.create_chat.data.ContactWrapper

import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class ContactsTitleController : BindableItemController<ContactWrapper, ContactsTitleController.Holder>() {

    override fun getItemId(item: ContactWrapper): String {
        return item.id
    }

    override fun createViewHolder(parent: ViewGroup): Holder {
        return Holder(parent)
    }

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<ContactWrapper>(parent, R.layout.item_contacts_title) {

        /**
         * Items that are not ContactKey are ignored, leaving the recycled view's previous title
         * text in place.
         */
        override fun bind(item: ContactWrapper) {
            when (item) {
                is ContactWrapper.ContactKey -> {
                    bind(item)
                }
                else -> Unit
            }
        }

        private fun bind(item: ContactWrapper.ContactKey) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.key
        }
    }
}
