/*
 * Resend control: disabled with the seconds left, or enabled.
 */
package com.prilebex.skylex_app.features.auth.confirm_code

sealed class ResendState {
    data class Disabled(
        val secondsToResend: Long
    ): ResendState()

    object Enabled: ResendState()
}
