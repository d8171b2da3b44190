package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A role card (attorney or not) with an icon and a text from the host layout. The selected look
 * follows isSelected through the state_selected of its background (bg_user_role).
 */
class UserRoleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle)
