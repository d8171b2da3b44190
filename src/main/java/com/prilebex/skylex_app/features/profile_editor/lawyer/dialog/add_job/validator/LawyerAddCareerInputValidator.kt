/*
 * Checks the inputs of the add-career dialog before they are accepted.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.validator

class LawyerAddCareerInputValidator {

    fun validate(
        dates: List<String>,
        startDate: String,
        endDate: String,
        company: String,
    ): Boolean {
        // A first-entry endDate skips the Int comparison; otherwise "2015" to "2018" passes and
        // "2019" to "2018" fails.
        val areDatesValid =
            dates.contains(startDate) && dates.contains(endDate) && (endDate == dates.first() || startDate.toInt() <= endDate.toInt())
        val isCompanyValid = company.isNotBlank()

        return areDatesValid && isCompanyValid
    }
}
