/*
 * Drives a user profile screen: it loads either the signed-in user's profile or another user's
 * profile and exposes it through the observable fields of the state object. Button handlers read
 * the loaded data back from that state, so most of them do nothing until a load has posted a
 * value. Call, video call and chat actions go through a helper that first makes sure a chat room
 * with the user exists. Editing, sharing and logout run in coroutines and report progress by
 * posting loading or share-button states. Navigation is split across three routers: the screen's
 * own router, a global router and a profile-scoped router used for dialogs.
 */
package com.prilebex.skylex_app.features.user_profile

import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_auth.AuthInteractor
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.StartIntentHelper
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.about.AboutScreen
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.image_viewer.ImageViewerMode
import com.prilebex.skylex_app.features.image_viewer.ImageViewerScreen
import com.prilebex.skylex_app.features.logout.LogOutScreen
import com.prilebex.skylex_app.features.main.MainChildConnector
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.user.UserGeneralFieldsEditorScreen
import com.prilebex.skylex_app.features.video_call.VideoCallScreen
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.i_deeplinks.UnableToShareError
import com.prilebex.skylex_app.mediator.UserProfileEditorProvider
import com.prilebex.skylex_app.view.ShareButtonState
import com.prilebex.skylex_app.features.auth.AuthScreen
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode

import kotlinx.coroutines.launch

import org.koin.core.inject

/**
 * The launch mode fixed at construction decides which profile is loaded, which analytics events
 * fire, and whether profile sharing is reported as a self-share.
 */
class UserProfileVm(
        private val launchMode: UserProfileLaunchMode
) : BaseVm<UserProfileState>() {

    /**
     * Every dependency below is a Koin `by inject()` delegate, so each one is resolved lazily on
     * first use rather than when the view model is built.
     */
    private val analyticsInteractor: AnalyticsInteractor by inject()

    private val globalRouter: GlobalRouter by inject()

    private val userInteractor: UserInteractor by inject()

    private val callsInteractor: CallsInteractor by inject()

    private val chatRoomsInteractor: ChatRoomsInteractor by inject()

    private val startIntentHelper: StartIntentHelper by inject()

    private val authInteractor: AuthInteractor by inject()

    private val deepLinkInteractor: DeeplinkInteractor by inject()

    private val mainChildConnector: MainChildConnector by inject()

    override val state = UserProfileState()

    init {
        // Passes true only for the MyProfile mode, so the UserProfile and Preview modes are both
        // tracked as someone else's profile.
        analyticsInteractor.trackProfileScreenOpened(launchMode is UserProfileLaunchMode.MyProfile)
    }

    /**
     * The router is looked up by key from the cicerone holder on each access, so dialogs opened
     * through it go to the profile's own navigator rather than to the screen router or the global
     * router.
     */
    private val userProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("user_profile_navigator")

    fun onLogoutClicked() {
        userProfileRouter.openDialog(LogOutScreen)
    }

    fun onFirstLoad() {
        loadUserInfo()
    }

    fun onChat() {
        val userInfo = state.currentUserInfo ?: return
        analyticsInteractor.trackUserInfoLog(userInfo.id)
        // Goes back to the main flow and then opens a one-to-one chat keyed by the user id, so no
        // chat room has to exist beforehand.
        router.backAndForward(MainFlowScreen, ChatRoomScreen(ChatRoomMode.FromUserId(ChatType.UserToUser, userInfo.id)))
    }

    /**
     * If the room has no recipient user, the call screen is not opened. The loading indicator has
     * already been cleared by doActionInChatRoom at that point.
     */
    fun onCall() = doActionInChatRoom { chatRoom ->
        val user = chatRoom.recipientUser ?: return@doActionInChatRoom
        analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)
        router.navigateTo(CallScreen(CallMode.OnUserCall(user, chatRoom.roomId)).withDefaultAnim())
    }

    fun onVideoCall() {
        // Works like onCall but opens the video call screen, also passing the room name and a
        // false flag to the call mode.
        doActionInChatRoom { chatRoom ->
            val user = chatRoom.recipientUser ?: return@doActionInChatRoom
            analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)
            router.navigateTo(
                VideoCallScreen(CallMode.OnUserVideoCall(user, chatRoom.roomId, chatRoom.roomName, false)).withDefaultAnim()
            )
        }
    }

    fun onEditProfile() {
        analyticsInteractor.trackEditProfileClicked()
        globalRouter.navigateTo(UserProfileEditorProvider.provideUserProfileEditorScreen().withDefaultAnim())
    }

    fun onEmailClicked() {
        val info = state.extendedUserInfo ?: return
        // An empty email is ignored, and any failure the helper reports is shown to the user as an
        // error message; the address and phone handlers below follow the same pattern.
        if (info.email.isNotEmpty()) startIntentHelper.sendEmail(info.email) { showErrorMessage(it) }
    }

    fun onAddressClicked() {
        val info = state.extendedUserInfo ?: return
        if (info.address.isNotEmpty()) startIntentHelper.openAddressInMap(info.address) { showErrorMessage(it) }
    }

    fun onAvatarClick() {
        val info = state.extendedUserInfo ?: return
        // A blank avatar path means the user has no avatar, so the image viewer is not opened.
        if (info.avatar.path.isNotEmpty()) {
            router.navigateTo(ImageViewerScreen(ImageViewerMode.SingleImage(info.avatar.path)).withDefaultAnim())
        }
    }

    fun onPhoneClicked() {
        val info = state.extendedUserInfo ?: return
        if (info.additionalPhone.isNotEmpty()) startIntentHelper.makeACall(info.additionalPhone) { showErrorMessage(it) }
    }

    fun onShareProfile() {
        when (launchMode) {
            is UserProfileLaunchMode.MyProfile -> analyticsInteractor.trackShareSelfProfileClicked()
            else -> analyticsInteractor.trackShareProfileClicked()
        }
        // Runs only if userInfo has already posted a value. The value is a pair of an is-mine flag
        // and the full info, for example `true to data`, so `it.second` is the full info. The
        // share button goes into Loading before the share starts.
        state.userInfo.mostRecentValue.actionIfHasValue { state.shareButtonState.post(ShareButtonState.Loading)
            shareProfile(it.second.userInfo.id) }
    }

    /**
     * Opens the editor prefilled with the four general fields; the edited result comes back
     * through updateGeneralFields.
     */
    fun onEditGeneralFields() {
        val info = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            UserGeneralFieldsEditorScreen(
                EditUserFieldsInfo.UserGeneralFields(
                    about = info.about,
                    address = info.address,
                    email = info.email,
                    additionalPhone = info.additionalPhone
                )
            )
        )
    }

    /**
     * Both the basic and the extended info must be loaded first. The name and mobile phone are
     * resent unchanged, and a copy of the extended info carries the four edited fields.
     */
    fun updateGeneralFields(data: EditUserFieldsInfo.UserGeneralFields) {
        val userInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        state.loadingState.post(LoadingState.Loading)
        launch {
            userInteractor.updateFullUserInfo(
                firstName = userInfo.firstName,
                lastName = userInfo.lastName,
                mobilePhone = userInfo.mobilePhone,
                extendedUserInfo = extendedUserInfo.copy(
                    about = data.about,
                    address = data.address,
                    email = data.email,
                    additionalPhone = data.additionalPhone
                )
            )
                .handleResult {
                    // On success the loading indicator is cleared, a saved toast is shown and the
                    // profile is reloaded, so the screen shows the data as stored.
                    state.loadingState.post(LoadingState.None)
                    messageController.showToast(R.string.profile_editor_saved)
                    loadUserInfo()
                }
        }
    }

    fun onLogOutConfirmed() {
        // Logout runs in order: the main connector is told first, then auth state is cleared, then
        // the calls token is cleared and the calls client reinitialized, and only then is the root
        // replaced with the auth screen on the UI thread.
        launch {
            mainChildConnector.onLogoutConfirmed()
            authInteractor.logout()
            callsInteractor.updateTwilioToken("")
            callsInteractor.initClient()
            runOnUi { globalRouter.newRootScreen(AuthScreen(AuthLaunchMode.Initial).withDefaultAnim()) }
        }
    }

    fun onAboutClick() {
        globalRouter.navigateTo(AboutScreen)
    }

    fun onShareAppClick() {
        // shareAppLink reports failure by returning false, and that case is surfaced as an
        // UnableToShareError.
        if (!deepLinkInteractor.shareAppLink(
                R.string.sharing_app_title,
                R.string.sharing_app_text,
                R.string.sharing_app_link
            )
        ) {
            onError(UnableToShareError())
        }
    }

    /**
     * Both the success and the error branch reset the share button to Default, which ends the
     * Loading state set in onShareProfile.
     */
    private fun shareProfile(userId: String) {
        launch {
            deepLinkInteractor.shareUserProfile(
                R.string.share_profile_title,
                R.string.share_profile_text,
                userId
            )
                .handleResultWithError(
                    success = {
                        state.shareButtonState.post(ShareButtonState.Default)
                    },
                    error = {
                        state.shareButtonState.post(ShareButtonState.Default)
                        onError(it)
                    }
                )
        }
    }

    /**
     * Creates the chat room with the loaded user only if it is missing, using the Default room
     * type. Loading is cleared before the result is handled, so the spinner stops on every
     * outcome. A result whose data is null skips the action.
     */
    private fun doActionInChatRoom(action: (ChatRoom) -> Unit) {
        val userInfo = state.currentUserInfo ?: return
        state.loadingState.post(LoadingState.Loading)
        launch {
            val result = chatRoomsInteractor.createChatRoomIfNeeded(userInfo, RoomType.Default)
            state.loadingState.post(LoadingState.None)
            result.handleResult {
                val chatRoom = it.data ?: return@handleResult
                analyticsInteractor.trackUserInfoLog(userInfo.id, chatRoom.roomId)
                action.invoke(chatRoom)
            }
        }
    }

    /**
     * Chooses how to load from the launch mode. Preview loads nothing here, so the state stays
     * empty for that mode.
     */
    private fun loadUserInfo() {
        if (launchMode is UserProfileLaunchMode.MyProfile) {
            loadSelfProfile()
        } else if (launchMode is UserProfileLaunchMode.UserProfile) {
            loadUserProfile(launchMode.id)
        } else if (launchMode is UserProfileLaunchMode.Preview) {

        }
    }

    private fun loadSelfProfile() {
        // The signed-in user's profile is read from the local source on the main dispatcher, and
        // no loading state is posted for it. isMyProfile is posted before userInfo, so observers
        // of userInfo already see the true flag.
        launch(dispatchers.main()) {
            userInteractor.localFullSelfUserInfo()
                .handleResult {
                    state.isMyProfile.post(true)
                    state.userInfo.post(true to it.data)
                    analyticsInteractor.trackUserInfoLog(it.data.userInfo.id)
                }
        }
    }

    /**
     * Another user's profile is fetched remotely by id, with the loading indicator shown around
     * the request. The pair is posted with false, matching the isMyProfile value posted just
     * before it.
     */
    private fun loadUserProfile(userId: String) {
        state.loadingState.post(LoadingState.Loading)
        launch {
            userInteractor.remoteFullUserInfo(userId)
                .handleResult {
                    state.isMyProfile.post(false)
                    state.userInfo.post(false to it.data)
                    state.loadingState.post(LoadingState.None)
                }
        }
    }

}
