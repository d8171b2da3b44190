/*
 * Holds the form state for a new group chat, seeded with the picked members. Avatar picking opens
 * a file-type dialog, and its selection or deletion callbacks update the state's avatar.
 * createGroupChat shows loading and uploads the avatar only if a new one was picked. It then
 * creates the room with the resulting path and the members, clears loading, and on success shows a
 * snack and returns to the main flow.
 */
package com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info

import com.example.i_upload.UploadInteractor
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.base.utils.RequestResult
import com.prilebex.domain.other.AvatarState
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.select_file.SelectFileTypeScreen
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import java.io.File
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class FillGroupChatInfoVm(
    members: List<ChatMemberInfo>
) : BaseVm<FillGroupChatInfoState>(), KoinComponent {
    override val state: FillGroupChatInfoState = FillGroupChatInfoState(members)

    private val userInteractor: UserInteractor by inject()
    private val uploadInteractor: UploadInteractor by inject()
    private val chatRoomsInteractor: ChatRoomsInteractor by inject()

    /**
     * The router is looked up by key from ciceroneHolder on every access rather than cached.
     */
    private val fillGroupChatInfoRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("fill_group_chat_info_navigator")

    fun onEditAvatar() {
        // Tells the picker dialog whether a newly picked avatar is currently held.
        val hasChangedAvatar = state.newAvatar is AvatarState.Changed
        fillGroupChatInfoRouter.openDialog(
            SelectFileTypeScreen(
                SelectFileLaunchMode.SelectAvatar(hasChangedAvatar),
                "request_select_avatar"
            ),
        )
    }

    fun onFileSelected(file: File) {
        // Keeps only the absolute path; uploadChatAvatar reads it later when the chat is created.
        state.onAvatarChanged(AvatarState.Changed(file.absolutePath))
    }

    fun onFileDeleted() {
        state.onAvatarChanged(AvatarState.Deleted)
    }

    fun createGroupChat(chatName: String) {
        state.loadingState.post(LoadingState.Loading)
        launch {
            val uploadChatAvatarResult = uploadChatAvatar()
            // The upload's value becomes the chat image, so an unchanged or deleted avatar passes
            // an empty string here.
            val result = uploadChatAvatarResult.map { chatImage ->
                chatRoomsInteractor.createGroupChatRoom(chatName, chatImage, state.getMemberRequests())
            }
            // Loading is cleared before the result is handled, so it ends on failure as well as
            // success.
            state.loadingState.post(LoadingState.None)
            handleResult(result) {
                messageController.showSnack(R.string.chat_room_create_successful)
                router.backTo(MainFlowScreen)
            }
        }
    }

    // Uploads the newly picked avatar; an unchanged avatar yields an empty remote path.
    private suspend fun uploadChatAvatar(): RequestResult<String> {
        val newAvatar = state.newAvatar
        // Deleted falls here too and is treated the same as unchanged.
        if (newAvatar !is AvatarState.Changed) {
            return RequestResult.Success("")
        }
        return uploadInteractor.uploadUserFile(userInteractor.userInfo.id, newAvatar.path)
            .mapResult { it.remotePath }
    }
}
