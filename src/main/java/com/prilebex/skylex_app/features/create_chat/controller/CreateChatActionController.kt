/*
 * Renders one create-chat action row. Each bind sets a white background with a silver ripple,
 * shows the action's image resource, and resolves its text resource into the title. A tap sends
 * the whole action object to the constructor's callback. The view type is the row layout id, which
 * the divider decorator uses to separate neighbouring action rows.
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

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.features.create_chat.data.CreateChatRoomAction

import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class CreateChatActionController(
    private val onActionClick: (CreateChatRoomAction) -> Unit
) : BindableItemController<CreateChatRoomAction, CreateChatActionController.Holder>() {

    /**
     * The id is the decimal string of the action's hashCode, so two actions with equal hash codes
     * get the same id.
     */
    override fun getItemId(item: CreateChatRoomAction): String {
        return item.hashCode().toString()
    }

    override fun createViewHolder(parent: ViewGroup): Holder {
        return Holder(parent)
    }

    override fun viewType(): Int {
        return R.layout.item_create_chat_action
    }

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<CreateChatRoomAction>(parent, R.layout.item_create_chat_action) {

        /**
         * Unlike the contact row, the background layers are rebuilt on every bind rather than once
         * per holder.
         */
        override fun bind(item: CreateChatRoomAction) {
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

            itemView.findViewById<ImageView>(R.id.iv_image).setImageResource(item.imageAction)
            // actionText is a string resource id and is resolved through the view's context.
            itemView.findViewById<TextView>(R.id.tv_title).text = itemView.context.getString(item.actionText)

            itemView.setOnClickListener {
                onActionClick(item)
            }
        }
    }
}
