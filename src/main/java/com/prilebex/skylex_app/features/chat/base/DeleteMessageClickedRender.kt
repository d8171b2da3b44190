package com.prilebex.skylex_app.features.chat.base

/**
 * Invoking this only re-renders through the view model. It takes no input.
 */
internal class DeleteMessageClickedRender(
    private val vm: BaseChatRoomVm,
) : () -> Unit {

    override fun invoke() = vm.render()
}
