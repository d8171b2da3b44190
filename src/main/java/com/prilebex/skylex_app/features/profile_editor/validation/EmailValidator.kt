package com.prilebex.skylex_app.features.profile_editor.validation

import android.util.Patterns

object EmailValidator {

    // Обычная валидация по шаблону для почты
    fun validate(email: CharSequence?): Boolean {
        // matches() passes only when the whole text matches, so a valid address inside other text is
        // rejected; null is invalid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
