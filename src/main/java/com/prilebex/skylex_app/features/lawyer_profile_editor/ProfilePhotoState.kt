/*
 * Tags each profile photo with its edit status (unchanged, deleted or newly added), and every
 * variant still carries the photo itself.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import com.prilebex.domain.user.UserAvatar

sealed class ProfilePhotoState(open val photo: UserAvatar) {
    data class NotChanged(override val photo: UserAvatar) : ProfilePhotoState(photo)
    data class Deleted(override val photo: UserAvatar) : ProfilePhotoState(photo)
    data class Added(override val photo: UserAvatar) : ProfilePhotoState(photo)
}
