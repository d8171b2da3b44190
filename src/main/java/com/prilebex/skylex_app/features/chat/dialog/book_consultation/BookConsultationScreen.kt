/*
 * Route that creates a new consultation sheet for the given list each time it is requested, keyed
 * by the dialog's TAG.
 */
package com.prilebex.skylex_app.features.chat.dialog.book_consultation

import androidx.fragment.app.Fragment
import com.prilebex.domain.calendly.Consultation
import com.prilebex.navigation.Route

class BookConsultationScreen(
    private val consultations: List<Consultation>
) : Route() {
    override fun getFragment(): Fragment = BookConsultationDialog.getInstance(consultations)
    override fun getScreenKey(): String = BookConsultationDialog.TAG
}
