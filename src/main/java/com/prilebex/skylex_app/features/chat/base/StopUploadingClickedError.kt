package com.prilebex.skylex_app.features.chat.base

/**
 * Hands the failure to the view model's showErrorMessage and does nothing else.
 */
internal class StopUploadingClickedError(
    private val vm: BaseChatRoomVm,
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) = vm.showErrorMessage(error)
}
