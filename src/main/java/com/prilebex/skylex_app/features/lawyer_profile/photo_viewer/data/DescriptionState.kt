/*
 * Describes a photo caption: either absent, or present with its text shown or hidden.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data

sealed class DescriptionState {
    object None : DescriptionState()

    data class Visible(val description: String) : DescriptionState()

    data class Hidden(val description: String) : DescriptionState()
}
