/*
 * Models the add-publication outcome as a Parcelable sealed type that can travel in a result
 * Bundle.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_publication.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class AddPublicationResult : Parcelable {

    @Parcelize
    object None : AddPublicationResult()

    @Parcelize
    data class NewPublication(
        val name: String,
        val url: String,
    ) : AddPublicationResult()
}
