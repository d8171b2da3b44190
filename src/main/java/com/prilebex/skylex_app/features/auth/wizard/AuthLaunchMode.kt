/*
 * Two parcelable singleton launch modes, so the choice can be passed through a Bundle.
 */
package com.prilebex.skylex_app.features.auth.wizard

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class AuthLaunchMode : Parcelable {
   @Parcelize
   object Initial : AuthLaunchMode()

   @Parcelize
   object IsAttorney : AuthLaunchMode()
}
