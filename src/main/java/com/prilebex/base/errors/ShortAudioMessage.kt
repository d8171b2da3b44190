package com.prilebex.base.errors

/**
 * The recording was too short to be sent as a voice message.
 */
object ShortAudioMessage : Throwable()
