/*
 * Parcelable outcomes of the education dialog, so they fit in a result Bundle: None, or
 * NewEducation carrying name and degree.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_education.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class AddEducationResult : Parcelable {
    @Parcelize
    object None : AddEducationResult()

    @Parcelize
    data class NewEducation(
        val name: String,
        val degree: String
    ) : AddEducationResult()
}
