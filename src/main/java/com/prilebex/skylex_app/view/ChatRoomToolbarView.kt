/*
 * Draws the chat room toolbar with an action bar overlay that renderState shows or hides according
 * to a ChatRoomToolbarState. DefaultState only hides cl_action_toolbar. ActionsState shows it and
 * sets the delete, copy and reply buttons from its three flags.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.features.chat.data.ChatRoomToolbarState

class ChatRoomToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_chat_room_toolbar, this, true)
        // Empty listener makes the toolbar consume clicks
        findViewById<ConstraintLayout>(R.id.cl_action_toolbar).setOnClickListener { }
    }

    fun renderState(state: ChatRoomToolbarState) {
        when (state) {
            is ChatRoomToolbarState.DefaultState -> {
                // The button visibilities are left as they were last set; the next ActionsState
                // overwrites all three.
                findViewById<ConstraintLayout>(R.id.cl_action_toolbar).makeGone()
            }

            is ChatRoomToolbarState.ActionsState -> {
                findViewById<ConstraintLayout>(R.id.cl_action_toolbar).makeVisible()

                // Each button is set on every render, so a button hidden for one selection
                // reappears when a later state allows it.
                findViewById<ImageButton>(R.id.btn_delete).visibility = if (state.canDelete) VISIBLE else GONE
                findViewById<ImageButton>(R.id.btn_copy).visibility = if (state.canCopy) VISIBLE else GONE
                findViewById<ImageButton>(R.id.btn_reply).visibility = if (state.canReply) VISIBLE else GONE
            }
        }
    }
}
