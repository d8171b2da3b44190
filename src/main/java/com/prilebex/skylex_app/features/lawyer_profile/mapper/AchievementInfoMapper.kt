/*
 * Turns a user's career, education and publication lists into AchievementInfo title and
 * description pairs. Each public list function maps items through a private single-item overload
 * of the same name, except when the list is empty and isMyProfile is true: then it returns one
 * placeholder entry whose description is PLACEHOLDER. An empty list with isMyProfile false maps to
 * an empty list.
 */
package com.prilebex.skylex_app.features.lawyer_profile.mapper

import android.content.Context
import com.prilebex.domain.user.Publication
import com.prilebex.domain.user.UserCareer
import com.prilebex.domain.user.UserEducation
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.AchievementInfo

object AchievementInfoMapper {

    /**
     * The career placeholder's title is the work-period string resource; real entries take their
     * title from createCareerTitle and their description from companyName.
     */
    fun careerToAchievementInfo(
        context: Context,
        career: List<UserCareer>,
        isMyProfile: Boolean
    ): List<AchievementInfo> = if (career.isEmpty() && isMyProfile)
        listOf(
            AchievementInfo(
                title = context.getString(R.string.lawyer_profile_work_period),
                description = PLACEHOLDER
            )
        )
    else career.map { careerToAchievementInfo(it, context) }

    fun educationToAchievementInfo(
        context: Context,
        education: List<UserEducation>,
        isMyProfile: Boolean
    ): List<AchievementInfo> = if (education.isEmpty() && isMyProfile)
        listOf(
            AchievementInfo(
                title = context.getString(R.string.lawyer_profile_university_name),
                description = PLACEHOLDER
            )
        )
    else education.map { educationToAchievementInfo(it) }

    /**
     * Publications carry no title: both the placeholder and each mapped entry use an empty title,
     * and the text sits in the description.
     */
    fun publicationToAchievementInfo(
        publications: List<Publication>,
        isMyProfile: Boolean
    ): List<AchievementInfo> = if (publications.isEmpty() && isMyProfile)
        listOf(
            AchievementInfo(
                title = "",
                description = PLACEHOLDER
            )
        )
    else publications.map {
        publicationToAchievementInfo(it)
    }

    private fun educationToAchievementInfo(education: UserEducation): AchievementInfo =
        AchievementInfo(
            title = education.name,
            description = education.degree
        )

    /**
     * For startYear 2015 and endYear 2020 the title is "2015 - 2020"; with endYear -1 it ends in
     * the lowercased "present" string instead.
     */
    private fun careerToAchievementInfo(career: UserCareer, context: Context): AchievementInfo =
        AchievementInfo(
            title = createCareerTitle(career, context),
            description = career.companyName
        )

    private fun publicationToAchievementInfo(publication: Publication): AchievementInfo =
        AchievementInfo(
            title = "",
            description = publication.name
        )

    // An end year of -1 marks a career that is still ongoing
    private fun createCareerTitle(career: UserCareer, context: Context) =
        "${career.startYear} - ${
            if (career.endYear == -1) context.getString(R.string.lawyer_profile_editor_add_career_present)
                .toLowerCase()
            else {
                career.endYear
            }
        }"

    /**
     * A single dash character, shown in place of a missing description.
     */
    private const val PLACEHOLDER = "—"
}
