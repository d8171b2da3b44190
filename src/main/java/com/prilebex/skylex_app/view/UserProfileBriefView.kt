/*
 * Renders a brief user profile block: the position, then either the user's own phone and email or
 * contact buttons for chat, call and email. Taps are forwarded to the onChatClick, onCallClick and
 * onEmailClick lambdas, which callers may replace at any time. Each populate call sets visibility
 * and the email button state again.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.setTextOrGone
import kotlinx.android.synthetic.main.view_user_profile_brief.view.*

class UserProfileBriefView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    var onChatClick: () -> Unit
    var onCallClick: () -> Unit
    var onEmailClick: () -> Unit

    init {
        LayoutInflater.from(context).inflate(R.layout.view_user_profile_brief, this)
        orientation = VERTICAL

        // The listeners wrap the calls in lambdas and read the properties at tap time, so they can
        // be installed before the properties are first assigned below.
        initClickListeners()

        onChatClick = {}
        onCallClick = {}
        onEmailClick = {}
    }

    // Initialized after the init block, once the layout is inflated, so it keeps the layout's
    // original email icon for restoring when a later populate re-enables email.
    private val defaultEmailIcon = btn_email.drawable

    fun populate(isMyProfile: Boolean, position: String, email: String, phone: String) {
        tv_position.setTextOrGone(position)
        tv_self_phone.isVisible = isMyProfile
        tv_self_email.isVisible = isMyProfile
        v_contacts.isVisible = !isMyProfile

        // Whitespace-only input counts as missing: for "  " the email text is disabled, the button
        // is not clickable and it shows the disabled icon.
        val isEmailEnabled = email.trim().isNotEmpty()
        tv_email.isEnabled = isEmailEnabled
        btn_email.isClickable = isEmailEnabled
        if (!isEmailEnabled) btn_email.setImageResource(R.drawable.ic_email_disabled)
        else btn_email.setImageDrawable(defaultEmailIcon)

        if (isMyProfile) {
            tv_self_phone.setTextOrGone(phone)
            tv_self_email.setTextOrGone(email)
            // Spacing follows the visibility that setTextOrGone leaves: space_1 shows when at
            // least one self field shows, space_2 only when both do, and space_3 always.
            space_1.isVisible = tv_self_phone.isVisible || tv_self_email.isVisible
            space_3.isVisible = true
            space_2.isVisible = tv_self_phone.isVisible && tv_self_email.isVisible
        } else {
            space_1.isVisible = false
            space_2.isVisible = false
            space_3.isVisible = false
        }
    }

    private fun initClickListeners() {
        btn_chat.setOnClickListener { onChatClick() }
        btn_call.setOnClickListener { onCallClick() }
        btn_email.setOnClickListener { onEmailClick() }
    }
}
