/*
 * Bundles a lawyer's full info with the launch mode and an ownership flag, and derives whether the
 * screen is a preview and whether hidden fields apply.
 */
package com.prilebex.skylex_app.features.lawyer_profile.data

import android.content.Context
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode

data class RenderUserData(
        val isMyProfile: Boolean,
        val mode: UserProfileLaunchMode,
        val info: FullLawyerInfo,
) {
    val isPreview: Boolean
        get() = mode is UserProfileLaunchMode.Preview

    /**
     * This is true only for one's own profile outside preview. For example, isMyProfile=true with
     * Preview mode gives false.
     */
    val hiddenFieldsMod: Boolean
        get() = isMyProfile && !isPreview

    fun getPreviewTitleText(context: Context): String {
        // Any mode other than Preview gives an empty title.
        return when(mode) {
            is UserProfileLaunchMode.Preview -> context.getString(mode.textResId)
            else -> ""
        }
    }
}
