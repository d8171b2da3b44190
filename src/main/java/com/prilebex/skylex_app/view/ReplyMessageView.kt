/*
 * Static, non-animated preview of a replied-to message, drawn on a gallery_50 background with 2dp
 * rounded corners; populate fills the sender name and text and tints the name the same way as the
 * reply panel.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color

class ReplyMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_reply_message, this)

        // The corner size is converted from dp to pixels, so the rounding looks the same on every
        // screen density.
        background = MaterialShapeDrawable(
            ShapeAppearanceModel.Builder()
                .setAllCornerSizes(2.dpToPx.toFloat())
                .build()
        ).apply {
            fillColor = ColorStateList.valueOf(color(R.color.gallery_50))
        }
    }

    /**
     * In group chats the name colour comes from the user_name_colors palette by senderId,
     * otherwise it is dodger_blue; each call overwrites all three values, so the view can be
     * repopulated.
     */
    fun populate(isGroupChat: Boolean, replyMessage: ReplyMessage) {
        findViewById<TextView>(R.id.tv_user_name).text = replyMessage.senderName
        findViewById<TextView>(R.id.tv_text).text = replyMessage.text
        findViewById<TextView>(R.id.tv_user_name).setTextColor(
            if (isGroupChat) {
                val colorRes = generateColorResByUserId(
                    replyMessage.senderId,
                    context.resources.getIntArray(R.array.user_name_colors)
                )
                colorRes
            } else {
                context.color(R.color.dodger_blue)
            }
        )
    }
}
