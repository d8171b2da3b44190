package com.prilebex.skylex_app.features.auth.confirm_code

private const val RESEND_INTERVAL = 1000L
/**
 * Long, like ResendState.Disabled.secondsToResend.
 */
private const val RESEND_TIME = 60L
