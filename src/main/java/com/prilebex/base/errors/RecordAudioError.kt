/*
 * A singleton: every throw shares one instance and the stack trace captured at its creation.
 */
package com.prilebex.base.errors

object RecordAudioError : Throwable()
