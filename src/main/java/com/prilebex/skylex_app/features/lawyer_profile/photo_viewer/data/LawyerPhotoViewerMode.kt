/*
 * Parcelable mode for the photo viewer, so it can be passed through a Bundle. ViewMode carries its
 * own photo list, EditMode carries none, and both expose startPosition.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data

import android.os.Parcelable
import com.prilebex.domain.user.UserAvatar
import kotlinx.parcelize.Parcelize

sealed class LawyerPhotoViewerMode : Parcelable {
    abstract val startPosition: Int

    @Parcelize
    data class ViewMode(
        val photos: List<UserAvatar>,
        override val startPosition: Int,
    ) : LawyerPhotoViewerMode()

    @Parcelize
    data class EditMode(
        override val startPosition: Int,
    ) : LawyerPhotoViewerMode()
}
