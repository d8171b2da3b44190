/*
 * Closed set of four singleton wizard steps, each Parcelable, so a step can be stored in a Bundle.
 */
package com.prilebex.skylex_app.features.auth.wizard

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
sealed class AuthStep : Parcelable {
   @Parcelize
   object PhoneVerification : AuthStep()

   @Parcelize
   object SmsCode : AuthStep()

   @Parcelize
   object Attorney : AuthStep()

   @Parcelize
   object UserInfo : AuthStep()
}
