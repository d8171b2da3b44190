package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.skylex_app.base.vm.LoadingState

internal class UploadUserPhotoErrorHandler(
  private val vm: LawyerProfileVm,
) : suspend (Throwable) -> Unit {
  override suspend fun invoke(it: Throwable) {
    // Clears the loading state before reporting the error.
    vm.state.loadingState.post(LoadingState.None)
    vm.onError(it)
  }
}
