/*
 * Inflates view_remove_chat_room into this layout and fills its background crimson; its children
 * come from that layout, and it adds no behaviour of its own.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color

class RemoveChatRoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_remove_chat_room, this)
        setBackgroundColor(color(R.color.crimson))
    }
}
