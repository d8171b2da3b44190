/*
 * Describes one career entry as a company name with start and end years.
 */
package com.prilebex.i_user.request

data class UpdateUserCareerRequest(
    val companyName: String,
    val startYear: Int,
    val endYear: Int
)
