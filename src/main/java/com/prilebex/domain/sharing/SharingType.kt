package com.prilebex.domain.sharing

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What another app shared into this one. Parcelable: it reaches the sharing screen in its
 * arguments Bundle.
 */
sealed class SharingType : Parcelable {
    @Parcelize
    data class Text(val text: String) : SharingType()

    @Parcelize
    data class Image(val uri: Uri) : SharingType()

    @Parcelize
    data class File(val uri: Uri) : SharingType()
}
