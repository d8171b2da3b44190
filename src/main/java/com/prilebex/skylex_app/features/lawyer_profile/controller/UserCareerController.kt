/*
 * Shows career entries through AchievementController, passing the delete options through and using
 * the career drawable as the row icon.
 */
package com.prilebex.skylex_app.features.lawyer_profile.controller

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.AchievementController

/**
 * Delete stays hidden and its callback does nothing unless the caller passes them.
 */
class UserCareerController(
  showDelete: Boolean = false,
  onDeleteClick: (Int) -> Unit = {}
) : AchievementController(
  showDelete = showDelete,
  onDeleteClick = onDeleteClick
) {
  override val imageResId: Int
    get() = R.drawable.ic_profile_career
}
