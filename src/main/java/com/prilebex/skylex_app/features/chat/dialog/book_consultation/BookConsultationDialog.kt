/*
 * Shows a bottom sheet that lists the consultations passed in through the fragment arguments, one
 * tappable text row each. When a row is tapped, the sheet posts that consultation's id to the
 * parent fragment manager under REQUEST_KEY and then closes itself.
 */
package com.prilebex.skylex_app.features.chat.dialog.book_consultation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.prilebex.domain.calendly.Consultation
import com.prilebex.skylex_app.R

class BookConsultationDialog : BottomSheetDialogFragment() {

    /**
     * Read lazily from the arguments set by getInstance, so it is only touched once the fragment
     * is attached; the !! throws if the list is missing.
     */
    private val consultations by lazy {
        requireArguments().getParcelableArrayList<Consultation>(ARG_CONSULTATIONS)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_book_consultations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // Clears whatever the container already holds so that each consultation appears as exactly
        // one row.
        requireView().findViewById<LinearLayout>(R.id.consultations_container).removeAllViews()
        consultations.forEach { consultation ->
            val consultationView = layoutInflater.inflate(R.layout.view_consultation, null) as TextView
            // Fills the plan template with the name, the minutes converted to a string, and the
            // price, in that order.
            consultationView.text = resources.getString(
                R.string.consultation_plan_text,
                consultation.name,
                consultation.minutes.toString(),
                consultation.price,
            )
            consultationView.setOnClickListener { deliverResult(consultation.id) }
            requireView().findViewById<LinearLayout>(R.id.consultations_container).addView(consultationView)
        }
    }

    /**
     * A listener registered on the same parent fragment manager for REQUEST_KEY gets the id under
     * ARG_CONSULTATION_ID; the sheet is dismissed only after the result is posted.
     */
    private fun deliverResult(id: Int) {
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            bundleOf(ARG_CONSULTATION_ID to id)
        )
        dismiss()
    }

    companion object {
        const val TAG = "BookConsultationDialog"

        private const val ARG_CONSULTATIONS = "arg_consultations"
        /**
         * A fixed key shared by every instance, so the listener cannot tell apart two of these
         * sheets open at once.
         */
        const val REQUEST_KEY = "request_key"

        const val ARG_CONSULTATION_ID = "arg_consultation_id"

        fun getInstance(
            consultations: List<Consultation>
        ): BookConsultationDialog = BookConsultationDialog().apply {
            arguments = bundleOf(ARG_CONSULTATIONS to consultations)
        }
    }
}
