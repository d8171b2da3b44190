// Stand-in for the Places SDK's model classes used by an autocomplete search.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle
import java.util.UUID

class AutocompleteSessionToken private constructor(private val id: String) {
    override fun toString() = id

    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken(UUID.randomUUID().toString())
    }
}

enum class TypeFilter { ADDRESS }

class AutocompletePrediction internal constructor(private val fullText: String) {
    /** The whole description of the place; the style is not applied (no match highlighting here). */
    fun getFullText(matchStyle: CharacterStyle?) = SpannableString(fullText)
}
