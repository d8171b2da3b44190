/*
 * View model for a group chat info screen that shows the room's members and opens a profile when
 * one is tapped. On first load it fetches remote users for the room's user ids, loads their
 * avatars, and merges those avatars with the room's own user entries into member rows posted to
 * state. Loading state is set before that work starts and reset whichever way it ends. A member
 * tap fetches that user's remote info, logs an analytics event, then navigates.
 */
package com.prilebex.skylex_app.features.group_chat_info

import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.ChatRoomUser
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserAvatarInfo
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_avatars.AvatarsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileScreen
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode
import com.prilebex.skylex_app.mediator.UserProfileProvider
import kotlinx.coroutines.launch
import org.koin.core.inject

class GroupChatInfoVm(
    room: ChatRoom
) : BaseVm<GroupChatInfoState>() {

    override val state = GroupChatInfoState(room)
    private val userInteractor: UserInteractor by inject()
    private val avatarsInteractor: AvatarsInteractor by inject()
    private val analyticsInteractor: AnalyticsInteractor by inject()

    fun onFirstLoad() = loadMembersList()

    fun onMemberClick(id: String) {
        launch {
            val userResult = userInteractor.remoteUserInfo(id)
            handleResult(userResult) {
                analyticsInteractor.trackUserInfoLog(it.data.id)
                // The preview screen is chosen only when the tapped user is both the signed-in
                // user and a lawyer; every other case lets the provider pick a screen from
                // isLawyer and the id.
                router.navigateTo(
                    when {
                        // The current lawyer opens a preview of their own profile
                        userInteractor.userInfo.id == it.data.id && it.data.isLawyer ->
                            LawyerProfileScreen(
                                UserProfileLaunchMode.Preview(
                                    textResId = R.string.lawyer_profile_editor_preview_for_chat_info
                                )
                            )

                        else -> UserProfileProvider.provideUserProfileScreen(it.data.isLawyer, it.data.id)
                    }.withDefaultAnim()
                )
            }
        }
    }

    private fun loadMembersList() {
        // With no room info, nothing loads and loadingState is left unchanged.
        val roomInfo = state.roomInfo ?: return
        state.loadingState.post(LoadingState.Loading)
        launch {
            // Each stage works on the result of the stage before it, so avatars are loaded only
            // for users fetched with the room's ids.
            val contactsResult = userInteractor
                .loadRemoteUsersByIds(roomInfo.users.map { it.id })
                .map { avatarsInteractor.loadUsersAvatars(it) }
                .mapResult { mapGroupMembers(it, roomInfo.users) }
            handleResultWithError(
                result = contactsResult,
                error = { state.loadingState.post(LoadingState.None) },
                success = {
                    state.members.post(it.data)
                    state.loadingState.post(LoadingState.None)
                }
            )
        }
    }

    /**
     * Rows follow the room's user list in order and count, and names and tokens come from those
     * room entries. A duplicate id repeats the first matching entry. A user with no avatar gets a
     * default UserAvatar().
     */
    private fun mapGroupMembers(
        avatars: List<UserAvatarInfo>,
        users: List<ChatRoomUser>
    ): List<ChatMemberInfo> =
        users.map { it.id }.map { userId ->
            val roomUser = users.first { it.id == userId }
            val avatar = avatars.firstOrNull { it.userId == userId }
            ChatMemberInfo(
                id = userId,
                name = roomUser.name,
                fcmToken = roomUser.fcmToken,
                avatar = avatar?.userAvatar ?: UserAvatar()
            )
        }.toList()
}
