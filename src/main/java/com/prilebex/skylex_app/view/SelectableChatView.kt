/*
 * Row for picking a chat: populate takes a chat wrapped with a selection flag, derives the display
 * name and avatar URL from the wrapper's subtype, loads the avatar as a circle, and marks
 * selection with both a ring over the avatar and the iv_select icon. Unselected rows clear the
 * ring and hide the icon, so one view can be repopulated for either state.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.chat_room.ChatRoomWrapper
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.glide.loadRemote

class SelectableChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_selectable_chat, this)
    }

    fun populate(chatInfo: SelectableData<ChatRoomWrapper>) {
        // Group rooms show roomName; every other wrapper shows roomTitle.
        val name = if (chatInfo.data is ChatRoomWrapper.GroupChatRoom) {
            chatInfo.data.chatRoom.roomName
        } else {
            chatInfo.data.chatRoom.roomTitle
        }
        // Wrappers carrying avatars use the recipient's avatar path; others fall back to the
        // room's own avatar.
        val avatarUrl = if (chatInfo.data is ChatRoomWrapper.ChatRoomWithAvatars) {
            (chatInfo.data as ChatRoomWrapper.ChatRoomWithAvatars).recipientAvatar.path
        } else {
            chatInfo.data.chatRoom.roomAvatar
        }

        // The same placeholder is used for errors, so a failed load looks like a pending one.
        findViewById<ImageView>(R.id.iv_avatar).loadRemote(avatarUrl) {
            addTransformation(CircleCrop())
            placeholder = R.drawable.ic_avatar_placeholder
            errorImage = R.drawable.ic_avatar_placeholder
        }
        // Circular selection ring around the avatar
        findViewById<View>(R.id.v_avatar_foreground).background =
            if (chatInfo.isSelected) {
                // Half the ring's height rounds the shape into a circle, e.g. 48px height gives
                // a 24px radius. The size follows the drawable's bounds when drawn, so it holds
                // even before the avatar is first laid out.
                MaterialShapeDrawable(
                    ShapeAppearanceModel.builder()
                        .setAllCornerSizes(RelativeCornerSize(0.5f))
                        .build()
                ).apply {
                    // The transparent fill keeps the avatar visible, so only the 2dp dodger_blue
                    // stroke is drawn.
                    setStroke(2.dpToPx.toFloat(), color(R.color.dodger_blue))
                    fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                }
            } else {
                // A null background removes the ring for unselected rows.
                null
            }
        findViewById<TextView>(R.id.tv_name).text = name
        // GONE rather than INVISIBLE means the icon takes no space in the layout when unselected.
        findViewById<ImageView>(R.id.iv_select).visibility =
            if (chatInfo.isSelected) View.VISIBLE else View.GONE
    }
}
