/*
 * Builds the year choices for the add-career dialog once, in init. The list is the localized
 * "present" label followed by each year from the current one down to 1970, e.g. [present, Y, Y-1,
 * …, 1970]. End pickers keep the label and start pickers drop it. The *ToInt methods turn a picked
 * string back into a number.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.provider

import android.content.Context
import com.prilebex.skylex_app.R
import java.util.Calendar

class LawyerAddCareerYearsProvider(context: Context) {
    private val datePresent = context.getString(R.string.lawyer_profile_editor_add_career_present)
    private val mutableDates = mutableListOf<String>()
    val dates get() = mutableDates
    /**
     * drop creates a new list without the label, while dates and datesEnd return the live backing
     * list.
     */
    val datesStart get() = dates.drop(1)
    val datesEnd get() = dates

    init {
        mutableDates.add(datePresent)
        mutableDates.addAll(createDates())
    }

    /**
     * Unparsable text falls back to MIN_YEAR, 1970.
     */
    fun startYearToInt(start: String): Int = start.toIntOrNull() ?: MIN_YEAR

    // -1 stands for the present date or an unparsable year
    fun endYearToInt(end: String): Int = if (end == datePresent) -1 else end.toIntOrNull() ?: -1

    private fun createDates(): List<String> {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        val dates = mutableListOf<String>()
        for (year in currentYear downTo MIN_YEAR) {
            dates.add(year.toString())
        }
        return dates
    }

    companion object {
        private const val MIN_YEAR = 1970
    }
}
