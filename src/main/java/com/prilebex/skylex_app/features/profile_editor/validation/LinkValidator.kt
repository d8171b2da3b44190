package com.prilebex.skylex_app.features.profile_editor.validation

import android.util.Patterns

object LinkValidator {

    // Обычная валидация по шаблону для ссылки
    fun validate(link: CharSequence?): Boolean {
        // find() passes when any part of the text matches, so a link inside other text is
        // accepted; null is invalid.
        return link != null && Patterns.WEB_URL.matcher(link).find()
    }
}
