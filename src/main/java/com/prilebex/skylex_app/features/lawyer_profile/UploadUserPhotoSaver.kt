package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserInfo

internal class UploadUserPhotoSaver(
  private val vm: LawyerProfileVm,
  private val userInfo: UserInfo,
  private val extendedUserInfo: ExtendedLawyerInfo,
) : suspend (RequestResult.Success<UserAvatar>) -> Unit {
  // Appends the uploaded avatar to the lawyer's photos and saves the updated info
  override suspend fun invoke(it: RequestResult.Success<UserAvatar>) {
      // The photo list is copied, so the original extendedUserInfo is left unchanged and the new
      // avatar goes last.
      vm.saveNewUserInfo(userInfo, extendedUserInfo.copy(photos = extendedUserInfo.photos.toMutableList().apply {
        add(it.data)
      }))
  }
}
