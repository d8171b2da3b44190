/*
 * Renders one contact row through the easyadapter controller and holder pair. The controller
 * supplies the wrapper's id, a view type equal to the row layout id, and a holder. The holder
 * builds its white-and-ripple background once, then on each bind fills in the circular avatar and
 * the name. A tap reports the contact's userId to the constructor's callback.
 */
package com.prilebex.skylex_app.features.create_chat.controller

import android.content.res.ColorStateList
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.features.create_chat.data.ContactWrapper

import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class ContactInfoController(
    private val onContactClickListener: ((String) -> Unit)
) : BindableItemController<ContactWrapper, ContactInfoController.Holder>() {

    override fun getItemId(item: ContactWrapper): String {
        return item.id
    }

    override fun createViewHolder(parent: ViewGroup): Holder {
        return Holder(parent)
    }

    /**
     * Returning the layout id as the view type lets ContactsDividerDecorator recognise contact
     * rows by comparing itemViewType with R.layout.item_contact_info.
     */
    override fun viewType(): Int {
        return R.layout.item_contact_info
    }

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<ContactWrapper>(parent, R.layout.item_contact_info) {

        /**
         * Runs once per holder rather than per bind, because the background does not depend on the
         * item.
         */
        init {
            // White background with a ripple effect on top
            itemView.background = LayerDrawable(
                arrayOf(
                    ContextCompat.getDrawable(itemView.context, R.color.white),
                    RippleDrawable(
                        ColorStateList.valueOf(itemView.color(R.color.silver)),
                        null,
                        ShapeDrawable(RectShape())
                    )
                )
            )
        }

        /**
         * ContactWrapper is matched by subtype, and only ContactData is bound; any other item
         * leaves the view showing whatever it held before.
         */
        override fun bind(item: ContactWrapper) {
            when (item) {
                is ContactWrapper.ContactData -> {
                    bind(item)
                }
                else -> Unit
            }
        }

        private fun bind(item: ContactWrapper.ContactData) {
            // The same placeholder shows while loading and on failure, and the result is cropped
            // to a circle.
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadRemote(item.data.avatar) {
                addTransformation(CircleCrop())
                setPlaceholder(R.drawable.ic_avatar_placeholder)
                setErrorImage(R.drawable.ic_avatar_placeholder)
            }

            itemView.findViewById<TextView>(R.id.tv_name).text = item.data.name

            // The listener is replaced on every bind, so a recycled view reports the userId of the
            // item it currently shows.
            itemView.setOnClickListener {
                onContactClickListener(item.data.userId)
            }
        }
    }
}
