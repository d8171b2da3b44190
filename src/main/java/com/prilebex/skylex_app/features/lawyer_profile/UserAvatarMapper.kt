package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

internal class UserAvatarMapper(
  private val data: EditUserFieldsInfo.LawyerAddPhotoData,
) : suspend (Pair<String, String>) -> UserAvatar {
  /**
   * Pair order matters: first, then second; the description always comes from the add-photo data.
   */
  override suspend fun invoke(it: Pair<String, String>): UserAvatar = UserAvatar(it.first,
      it.second, data.photoDescription)
}
