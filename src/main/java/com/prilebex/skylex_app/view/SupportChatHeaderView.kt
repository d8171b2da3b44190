package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Static header at the top of the support chat (item_support_chat_header): the support avatar
 * (iv_avatar) and who answers. It carries no data.
 */
class SupportChatHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle)
