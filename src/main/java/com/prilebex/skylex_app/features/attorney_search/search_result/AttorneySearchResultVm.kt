/*
 * View model for the attorney search results screen: it runs one search for the query given at
 * construction, pushes the found users into its state and opens a chat or a profile for a tapped
 * result. The loading state is set before the search and reset on both success and error.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result

import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.lawyer_profile.LawyerProfileScreen
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode
import com.prilebex.skylex_app.mediator.UserProfileProvider

import kotlinx.coroutines.launch

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The query is fixed per instance, so every call to onFirstLoad repeats the same search.
 */
class AttorneySearchResultVm(
    private val query: String
) : BaseVm<AttorneySearchResultState>(), KoinComponent {
    private val globalRouter: GlobalRouter by inject()
    private val userInteractor: UserInteractor by inject()
    override val state = AttorneySearchResultState()
    private val analyticsInteractor: AnalyticsInteractor by inject()

    fun onFirstLoad() {
        // Posted before the coroutine starts so the UI shows progress while the search runs.
        state.loadingState.post(LoadingState.Loading)
        launch {
            val result = userInteractor.searchLawyersAndTheirAvatarByQuery(query)
            handleResultWithError(result,
                success = {
                    state.updateUsers(it.data)
                    state.loadingState.post(LoadingState.None)
                },
                error = {
                    showErrorMessage(it)
                    state.loadingState.post(LoadingState.None)
                    state.onError()
                }
            )
        }
    }

    fun onOpenChatClicked(userInfo: UserInfo) {
        analyticsInteractor.trackUserInfoLog(userInfo.id)
        // Unlike showUserProfile, this navigates through the inherited router rather than
        // globalRouter, handing it MainFlowScreen and a user-to-user chat room keyed by the user's
        // id.
        router.backAndForward(MainFlowScreen, ChatRoomScreen(ChatRoomMode.FromUserId(ChatType.UserToUser, userInfo.id)))
    }

    fun showUserProfile(info: AttorneySearchResultInfo) {
        analyticsInteractor.trackUserInfoLog(info.userInfo.id)
        // The user's own profile opens as an editor preview instead of the public profile
        globalRouter.navigateTo(
            if (info.isSelfProfile) {
                LawyerProfileScreen(UserProfileLaunchMode.Preview(R.string.lawyer_profile_editor_preview_for_search))
            } else {
                // For other users, the isLawyer flag decides which profile screen the provider
                // builds.
                UserProfileProvider.provideUserProfileScreen(info.userInfo.isLawyer, info.userInfo.id)
            }.withDefaultAnim()
        )
    }
}
