/*
 * Loads the local chat rooms other than support, turns each room's recipient into a selectable
 * member with a name, token and avatar, and tracks which members are picked. onFirstLoad starts
 * the chain getMembersList, getAvatars, mapChatMembersInfo, which either posts the list or shows
 * an error. Each tap then toggles one item and recounts the selection. Selecting between one and
 * five members enables navigation to the info screen, which receives the selected members.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.copyListAndReplaceItem
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info.FillGroupChatInfoScreen
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * These two bounds decide canGoNext: a count from 1 to 5 inclusive enables Next, and 0 does not.
 */
private const val MIN_SELECTED_MEMBERS_COUNT = 1
private const val MAX_SELECTED_MEMBERS_COUNT = 5

class PickChatMembersVm : BaseVm<PickChatMembersState>() {
    override val state: PickChatMembersState = PickChatMembersState()
    private val chatRoomsInteractor: ChatRoomsInteractor by inject()
    private val avatarsInteractor: AvatarsInteractor by inject()
    private val userInteractor: UserInteractor by inject()

    fun onFirstLoad() {
        state.loadingState.post(LoadingState.Loading)
        getMembersList()
    }

    fun onMemberSelected(userId: String) {
        // The userId must be in the current list; otherwise first throws NoSuchElementException,
        // which also happens when the list is empty.
        val isSelected = state.members.getValueOrElse(listOf())
            .first { it.data.id == userId }
            .isSelected
        // At most five members can be selected; a selected member can always be deselected
        if (state.selectedMembersCount.getValueOrElse(0) < MAX_SELECTED_MEMBERS_COUNT || isSelected) {
            state.members.post(
                state.members.getValueOrElse(listOf()).copyListAndReplaceItem(
                    predicate = { it.data.id == userId },
                    duplicator = { it.copy() },
                    action = { it.toggleSelected() }
                )
            )
            // Recounts the selected items from the list instead of adding or subtracting one; a
            // count of 0 sets canGoNext to false.
            state.members.getValueOrElse(listOf()).count { it.isSelected }.also {
                state.selectedMembersCount.post(it)
                state.canGoNext.post(it in MIN_SELECTED_MEMBERS_COUNT..MAX_SELECTED_MEMBERS_COUNT)
            }
        }
    }

    fun openFillChatInfoScreen() {
        // Passes selectedMembers in list order, so the next screen gets the members selected at
        // the moment of the tap.
        router.navigateTo(FillGroupChatInfoScreen(state.selectedMembers).withDefaultAnim())
    }

    private fun getMembersList() {
        // Runs in a coroutine. Both the success and the error path reset loadingState to None, so
        // the loader is hidden either way.
        launch {
            handleResultWithError(
                chatRoomsInteractor.getLocalChatRoomsList(FilterChatRoomsRequest.excludeSupport())
                    .map { chatRooms ->
                        getAvatars(chatRooms)
                    },
                { members ->
                    state.loadingState.post(LoadingState.None)
                    state.members.post(members.data)
                }, { error ->
                    state.loadingState.post(LoadingState.None)
                    showErrorMessage(error)
                })
        }
    }

    private suspend fun getAvatars(chatRooms: List<ChatRoom>): RequestResult<List<SelectableData<ChatMemberInfo>>> {
        // Rooms without a recipient user are dropped, and distinct makes sure a user who appears
        // in several rooms is requested only once.
        val recipientsUsers = chatRooms.mapNotNull { it.recipientUser }
        val recipientsIds = recipientsUsers.map { it.id }.distinct()

        // Chains the remote user lookup, the avatar load, and the mapping into selectable members.
        return userInteractor.loadRemoteUsersByIds(recipientsIds)
            .map { users ->
                avatarsInteractor.loadUsersAvatars(users)
            }.mapResult { userAvatarsInfo ->
                mapChatMembersInfo(recipientsIds, chatRooms, userAvatarsInfo)
            }
    }

    /**
     * Keeps the order of recipientsIds and takes each user from the first room whose recipient
     * matches, not from the remotely loaded users. A user with no avatar info gets UserAvatar().
     * For example, ids [a, b] with an avatar only for b give a with UserAvatar() and b with its
     * loaded avatar.
     */
    private fun mapChatMembersInfo(
        recipientsIds: List<String>,
        chatRooms: List<ChatRoom>,
        userAvatarsInfo: List<UserAvatarInfo>,
    ): List<SelectableData<ChatMemberInfo>> = recipientsIds
        .asSequence()
        .map { recipientId -> chatRooms.firstOrNull { it.recipientUser?.id == recipientId }?.recipientUser }
        .filterNotNull()
        .map { user ->
            ChatMemberInfo(
                user.id,
                user.name,
                user.fcmToken,
                userAvatarsInfo
                    .firstOrNull { it.userId == user.id }
                    ?.userAvatar ?: UserAvatar()
            )
        }
        .map { userInfo -> SelectableData(userInfo) }
        .toList()

}
