/*
 * Holds the editor's photo list, each entry tagged with its edit status.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

data class ProfilePhotosData(val photos: List<ProfilePhotoState>)
