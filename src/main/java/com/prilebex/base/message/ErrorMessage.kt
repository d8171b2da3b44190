/*
 * Carries an error as either literal text or a string-resource id.
 */
package com.prilebex.base.message

import androidx.annotation.StringRes

sealed class ErrorMessage {
    data class StringMessage(val errorText: String) : ErrorMessage()
    data class StringIdResMessage(@StringRes val errorId: Int) : ErrorMessage()
}
