/*
 * Shows publication entries through AchievementController with the publication icon. Unlike career
 * and education, it also passes an item-click callback and overrides the description color.
 */
package com.prilebex.skylex_app.features.lawyer_profile.controller

import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller.AchievementController

class UserPublicationsController(
  showDelete: Boolean = false,
  onDeleteClick: (Int) -> Unit = {},
  onItemClick: (Int) -> Unit = {}
) : AchievementController(
  showDelete = showDelete,
  onDeleteClick = onDeleteClick,
  onItemClick = onItemClick
) {

  override val imageResId: Int
    get() = R.drawable.ic_profile_publication

  override val descriptionColorResId: Int
    get() = R.color.dodger_blue
}
