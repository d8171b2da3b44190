/*
 * A Throwable with no message or cause, so it is identified only by its class.
 */
package com.prilebex.skylex_app.features.chat.utils

class UnableToOpenFileError : Throwable()
