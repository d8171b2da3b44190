/*
 * Drives a lawyer profile screen in three launch modes: the user's own profile, another user's
 * profile, and a read-only preview of the user's own profile. loadUserInfo picks the data source
 * by mode and posts the result to state.userInfo. The edit handlers open dialogs on a nested
 * router, seeded from state.extendedUserInfo. The edited data returns through the matching update
 * method, which merges it into a copy of the loaded info and passes it to saveNewUserInfo; that
 * method saves the copy and then reloads the profile. Other handlers start calls through a chat
 * room created on demand, share links, and open external intents, with state.loadingState posted
 * around the slower calls.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import com.prilebex.base.utils.mapResult
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserInfo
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
import com.prilebex.skylex_app.features.auth.AuthScreen
import com.prilebex.skylex_app.features.auth.wizard.AuthLaunchMode
import com.prilebex.skylex_app.features.call.CallMode
import com.prilebex.skylex_app.features.call.CallScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.image_viewer.ImageViewerMode
import com.prilebex.skylex_app.features.image_viewer.ImageViewerScreen
import com.prilebex.skylex_app.features.lawyer_profile.data.RenderUserData
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.LawyerPhotoViewerScreen
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.LawyerPhotoViewerMode
import com.prilebex.skylex_app.features.logout.LogOutScreen
import com.prilebex.skylex_app.features.main.MainChildConnector
import com.prilebex.skylex_app.features.main_flow.MainFlowScreen
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo.AddLawyerPhotoScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.career.LawyerCareerEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.contacts.LawyerContactsFieldsEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.education.LawyerEducationEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.general.LawyerGeneralFieldsEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.publications.LawyerPublicationsEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.slogan.LawyerSloganEditorScreen
import com.prilebex.skylex_app.features.profile_editor.lawyer.social.LawyerSocialEditorScreen
import com.prilebex.skylex_app.features.select_file.SelectFileTypeScreen
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode
import com.prilebex.skylex_app.features.video_call.VideoCallScreen
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.i_deeplinks.UnableToShareError
import com.prilebex.skylex_app.mediator.UserProfileEditorProvider
import com.prilebex.skylex_app.view.ShareButtonState
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File
import kotlin.math.max

/**
 * launchMode is fixed for the life of the view model. It picks the profile to load, the analytics
 * events, and whether photos open in edit or view mode.
 */
class LawyerProfileVm(
    private val launchMode: UserProfileLaunchMode
) : BaseVm<LawyerProfileState>(), KoinComponent {

    /**
     * Dependencies are resolved through Koin's property delegate, on first access. The analytics
     * interactor is therefore resolved in init, and the others when a handler first uses them.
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

    /**
     * currentUserInfo and extendedUserInfo are read by nearly every handler below. Each handler
     * returns without effect while the one it needs is null.
     */
    override val state: LawyerProfileState = LawyerProfileState()

    /**
     * The router is fetched from ciceroneHolder on every access under the key
     * "lawyer_profile_navigator", not kept in a field. Dialogs go through it, while full screens
     * go through router or globalRouter.
     */
    private val userProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("lawyer_profile_navigator")

    init {
        // Runs once per view model. Only MyProfile counts as the own profile here, so opening a
        // Preview is reported as not the own profile.
        analyticsInteractor.trackProfileScreenOpened(launchMode is UserProfileLaunchMode.MyProfile)
    }

    fun onLogOutConfirmed() {
        // Order matters: the main connector is told about logout before the auth logout runs, and
        // the auth screen becomes the new root, in its initial launch mode, only after both have
        // returned.
        launch {
            mainChildConnector.onLogoutConfirmed()
            authInteractor.logout()
            // Reset the calls client after the logout, so it no longer uses the logged-out user's
            // token. The token is updated before initClient, so the client is rebuilt from the
            // updated token and not the previous user's.
            callsInteractor.updateTwilioToken("")
            callsInteractor.initClient()
            runOnUi {
                globalRouter.newRootScreen(AuthScreen(AuthLaunchMode.Initial).withDefaultAnim())
            }
        }
    }

    fun onLogoutClicked() {
        // Confirming the dialog leads to onLogOutConfirmed, which does the actual logout.
        userProfileRouter.openDialog(LogOutScreen)
    }

    fun onFirstLoad() {
        loadUserInfo()
    }

    fun onChat() {
        // Tapping chat before the profile has loaded does nothing.
        val userInfo = state.currentUserInfo ?: return
        // Goes back to MainFlowScreen and then opens a user-to-user chat room, looked up by the
        // profile owner's id rather than by a room id.
        router.backAndForward(
            MainFlowScreen,
            ChatRoomScreen(
                ChatRoomMode.FromUserId(
                    ChatType.UserToUser,
                    userInfo.id
                )
            )
        )
    }

    fun onShareProfile() {
        // The event differs by mode: MyProfile counts as a self share, while UserProfile and
        // Preview both count as sharing someone else's profile.
        if (launchMode !is UserProfileLaunchMode.MyProfile) {
            analyticsInteractor.trackShareProfileClicked()
        } else {
            analyticsInteractor.trackShareSelfProfileClicked()
        }
        // The share starts only once userInfo holds a value. The button shows Loading until
        // shareProfile puts it back to Default, on success or failure.
        state.userInfo.mostRecentValue.actionIfHasValue { renderUserData ->
            state.shareButtonState.post(ShareButtonState.Loading)
            shareProfile(renderUserData.info.userInfo.id)
        }
    }

    fun onCall() {
        // The chat room is created or fetched first, because the call needs its room id. If the
        // room has no recipient user, no screen opens.
        doActionInChatRoom { chatRoom ->
            val recipientUser = chatRoom.recipientUser ?: return@doActionInChatRoom
            analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)
            router.navigateTo(CallScreen(CallMode.OnUserCall(recipientUser, chatRoom.roomId)).withDefaultAnim())
        }
    }

    fun onVideoCall() {
        // Same flow as onCall, but opens the video call screen with the room name as well.
        doActionInChatRoom { chatRoom ->
            val recipientUser = chatRoom.recipientUser ?: return@doActionInChatRoom
            analyticsInteractor.trackUserInfoLog(chatRoom.currentUser.id, chatRoom.roomId)
            router.navigateTo(
                VideoCallScreen(
                    CallMode.OnUserVideoCall(
                        recipientUser,
                        chatRoom.roomId,
                        chatRoom.roomName,
                        false
                    )
                ).withDefaultAnim()
            )
        }
    }

    fun onEditProfile() {
        analyticsInteractor.trackEditProfileClicked()
        // Opens the full editor screen from the provider on the global router, not the nested
        // dialog router.
        globalRouter.navigateTo(UserProfileEditorProvider.provideUserProfileEditorScreen().withDefaultAnim())
    }

    fun onEditSlogan() {
        // Only the slogan editor is blocked in Preview mode; the other edit handlers below do not
        // check launchMode.
        if (launchMode is UserProfileLaunchMode.Preview) return
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerSloganEditorScreen(
                EditUserFieldsInfo.LawyerSlogan(
                    data.slogan
                )
            )
        )
    }

    fun onEditGeneralFields() {
        // Each edit handler copies the current values into its EditUserFieldsInfo type, so the
        // dialog opens pre-filled. Nothing changes until the matching update method runs.
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerGeneralFieldsEditorScreen(
                EditUserFieldsInfo.LawyerGeneralFields(
                    data.about,
                    data.userLocation,
                    data.practiceArea,
                    data.freeConsultation,
                    data.hourlyRate
                )
            )
        )
    }

    fun onEditCareer() {
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerCareerEditorScreen(
                EditUserFieldsInfo.LawyerCareer(
                    data.career
                )
            )
        )
    }

    fun onEditEducation() {
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerEducationEditorScreen(
                EditUserFieldsInfo.LawyerEducation(
                    data.education
                )
            )
        )
    }

    fun onEditContactsFields() {
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerContactsFieldsEditorScreen(
                EditUserFieldsInfo.LawyerContactsFields(
                    data.officeAddress,
                    data.officePhone,
                    data.email,
                    data.officeSite
                )
            )
        )
    }

    fun onEditPublications() {
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerPublicationsEditorScreen(
                EditUserFieldsInfo.LawyerPublications(
                    data.publications
                )
            )
        )
    }

    fun onEditSocial() {
        val data = state.extendedUserInfo ?: return
        userProfileRouter.openDialog(
            LawyerSocialEditorScreen(
                EditUserFieldsInfo.LawyerSocial(
                    data.facebook,
                    data.linkedin
                )
            )
        )
    }

    fun updateSlogan(data: EditUserFieldsInfo.LawyerSlogan) {
        // Every update method needs both the basic and the extended info. The copy replaces only
        // the edited fields, and all other fields are saved as they were last loaded.
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                slogan = data.slogan
            )
        )
    }

    fun updateGeneralFields(data: EditUserFieldsInfo.LawyerGeneralFields) {
        // Five general fields are replaced together, so fields left unchanged in the dialog are
        // written back with the values it passed in.
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                about = data.about,
                userLocation = data.userLocation,
                practiceArea = data.practiceArea,
                freeConsultation = data.freeConsultation,
                hourlyRate = data.hourlyRate
            )
        )
    }

    fun updateCareer(data: EditUserFieldsInfo.LawyerCareer) {
        // Career is replaced as a whole value, not merged item by item.
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                career = data.career
            )
        )
    }

    fun updateEducation(data: EditUserFieldsInfo.LawyerEducation) {
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                education = data.education
            )
        )
    }

    fun updateContactsFields(data: EditUserFieldsInfo.LawyerContactsFields) {
        // All four contact fields are overwritten from the dialog data in one save.
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                officeAddress = data.officeAddress,
                officePhone = data.officePhone,
                email = data.email,
                officeSite = data.officeSite
            )
        )
    }

    fun updatePublications(data: EditUserFieldsInfo.LawyerPublications) {
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                publications = data.publications
            )
        )
    }

    fun updateSocial(data: EditUserFieldsInfo.LawyerSocial) {
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        saveNewUserInfo(
            fullUserInfo,
            extendedUserInfo.copy(
                facebook = data.facebook,
                linkedin = data.linkedin
            )
        )
    }

    fun uploadUserPhoto(data: EditUserFieldsInfo.LawyerAddPhotoData) {
        val fullUserInfo = state.currentUserInfo ?: return
        val extendedUserInfo = state.extendedUserInfo ?: return
        // Loading is shown before the upload. On success saveNewUserInfo posts Loading again and
        // clears it after the profile update; on failure it is cleared here before the error is
        // reported.
        state.loadingState.post(LoadingState.Loading)
        launch {
            // The upload's pair result fills the first two UserAvatar arguments, and the
            // description comes from the dialog. The new photo is appended at the end of the
            // existing list.
            val result = userInteractor.uploadUserFile(
                fullUserInfo.id,
                data.photoPath
            ).mapResult { uploaded -> UserAvatar(uploaded.first, uploaded.second, data.photoDescription) }
            result.handleResultWithError(
                { photo ->
                    saveNewUserInfo(
                        fullUserInfo,
                        extendedUserInfo.copy(photos = extendedUserInfo.photos + photo.data)
                    )
                },
                { error ->
                    state.loadingState.post(LoadingState.None)
                    onError(error)
                }
            )
        }
    }

    fun onPhotoClicked(photo: UserAvatar) {
        // An avatar with no data is the placeholder for adding a new photo
        if (photo.description.isEmpty() && photo.fileName.isEmpty() && photo.path.isEmpty()) {
            showAddPhotoDialog()
        } else {
            val extendedUserInfo = state.extendedUserInfo ?: return
            // indexOf returns -1 for a photo not in the list, and max clamps it to 0. For example,
            // with photos [a, b] and clicked photo c, the viewer opens at 0 rather than -1.
            val position = max(extendedUserInfo.photos.indexOf(photo), 0)
            val mode =
                if (launchMode is UserProfileLaunchMode.MyProfile) LawyerPhotoViewerMode.EditMode(position)
                else LawyerPhotoViewerMode.ViewMode(extendedUserInfo.photos, position)
            router.navigateTo(LawyerPhotoViewerScreen(mode).withDefaultAnim())
        }
    }

    fun onPhotoSelected(photoFile: File) {
        // A path that no longer exists is ignored without any message.
        if (photoFile.exists()) {
            userProfileRouter.openDialog(AddLawyerPhotoScreen(photoFile.absolutePath))
        }
    }

    fun onEmailClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        // Empty contact values start no intent. If the helper cannot handle the intent, its error
        // is shown through the callback; the same pattern applies to the link, phone and map
        // handlers below.
        if (extendedUserInfo.email.isNotEmpty()) {
            startIntentHelper.sendEmail(extendedUserInfo.email) { showErrorMessage(it) }
        }
    }

    fun onFacebookClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.facebook.isNotEmpty()) {
            startIntentHelper.openWebLink(extendedUserInfo.facebook) { showErrorMessage(it) }
        }
    }

    fun onLinkedInClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.linkedin.isNotEmpty()) {
            startIntentHelper.openWebLink(extendedUserInfo.linkedin) { showErrorMessage(it) }
        }
    }

    fun onSiteClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.officeSite.isNotEmpty()) {
            startIntentHelper.openWebLink(extendedUserInfo.officeSite) { showErrorMessage(it) }
        }
    }

    fun onOfficePhoneClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.officePhone.isNotEmpty()) {
            startIntentHelper.makeACall(extendedUserInfo.officePhone) { showErrorMessage(it) }
        }
    }

    fun onUserLocationClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.userLocation.isNotEmpty()) {
            startIntentHelper.openAddressInMap(extendedUserInfo.userLocation) { showErrorMessage(it) }
        }
    }

    fun onOfficeAddressClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        if (extendedUserInfo.officeAddress.isNotEmpty()) {
            startIntentHelper.openAddressInMap(extendedUserInfo.officeAddress) { showErrorMessage(it) }
        }
    }

    fun onPublicationClick(position: Int) {
        val extendedUserInfo = state.extendedUserInfo ?: return
        // An out-of-range position, such as 3 in a list of three publications, is ignored instead
        // of throwing.
        val publication = extendedUserInfo.publications.getOrNull(position) ?: return
        startIntentHelper.openWebLink(publication.url) { showErrorMessage(it) }
    }

    fun onAvatarClick() {
        val extendedUserInfo = state.extendedUserInfo ?: return
        // An avatar with an empty path does not open the viewer.
        if (extendedUserInfo.avatar.path.isNotEmpty()) {
            router.navigateTo(
                ImageViewerScreen(ImageViewerMode.SingleImage(extendedUserInfo.avatar.path)).withDefaultAnim()
            )
        }
    }

    fun onPreviewClick() {
        // Opens a second instance of this screen in Preview mode, which loads the own profile from
        // local data and blocks slogan editing.
        router.navigateTo(LawyerProfileScreen(UserProfileLaunchMode.Preview(R.string.lawyer_profile_editor_preview)))
    }

    fun onAboutClick() {
        globalRouter.navigateTo(AboutScreen)
    }

    fun onShareAppClick() {
        // Sharing the app link reports success as a plain boolean, so failure is turned into
        // UnableToShareError here.
        val isShared = deepLinkInteractor.shareAppLink(
            R.string.sharing_app_title,
            R.string.sharing_app_text,
            R.string.sharing_app_link
        )
        if (!isShared) onError(UnableToShareError())
    }

    private fun shareProfile(userId: String) {
        // Both outcomes put the share button back to Default, so it cannot stay stuck in Loading
        // after a failed share.
        launch {
            val result = deepLinkInteractor.shareUserProfile(
                R.string.share_profile_title,
                R.string.share_profile_text,
                userId
            )
            result.handleResultWithError(
                { state.shareButtonState.post(ShareButtonState.Default) },
                { error ->
                    state.shareButtonState.post(ShareButtonState.Default)
                    onError(error)
                }
            )
        }
    }

    private fun doActionInChatRoom(action: (ChatRoom) -> Unit) {
        val fullUserInfo = state.currentUserInfo ?: return
        // Loading is cleared as soon as the room call returns, before the result is handled, so it
        // never stays on while navigating.
        state.loadingState.post(LoadingState.Loading)
        launch {
            val result = chatRoomsInteractor.createChatRoomIfNeeded(
                fullUserInfo,
                RoomType.Default
            )
            state.loadingState.post(LoadingState.None)
            // A success whose data is null runs no action, so no call screen opens.
            result.handleResult { success -> success.data?.let { chatRoom -> action(chatRoom) } }
        }
    }

    private fun loadUserInfo() {
        // Preview and MyProfile both show the signed-in lawyer's data; only UserProfile fetches by
        // id.
        when (launchMode) {
            is UserProfileLaunchMode.MyProfile -> loadSelfProfile()
            is UserProfileLaunchMode.UserProfile -> loadUserProfile(launchMode.id)
            is UserProfileLaunchMode.Preview -> loadSelfProfile()
        }
    }

    private fun loadSelfProfile() {
        launch {
            // Reads the local copy without posting Loading, so a self-profile load shows no
            // spinner.
            val result = userInteractor.localFullSelfLawyerInfo()
            result.handleResult { fullLawyerInfo ->
                // True marks the user's own profile.
                state.userInfo.post(RenderUserData(true, launchMode, fullLawyerInfo.data))
            }
        }
    }

    private fun loadUserProfile(userId: String) {
        // The remote fetch for another user shows Loading, which is cleared on both success and
        // failure.
        state.loadingState.post(LoadingState.Loading)
        launch {
            val result = userInteractor.remoteFullLawyerInfo(userId)
            result.handleResultWithError(
                { fullLawyerInfo ->
                    // False marks another user's profile; loading is cleared after the data is
                    // posted.
                    state.userInfo.post(RenderUserData(false, launchMode, fullLawyerInfo.data))
                    state.loadingState.post(LoadingState.None)
                },
                { error ->
                    state.loadingState.post(LoadingState.None)
                    onError(error)
                }
            )
        }
    }

    private fun saveNewUserInfo(fullUserInfo: UserInfo, newValue: ExtendedLawyerInfo) {
        state.loadingState.post(LoadingState.Loading)
        launch {
            // Name and mobile phone are taken unchanged from the current user info; only the
            // extended part carries edits.
            val result = userInteractor.updateFullLawyerInfo(
                fullUserInfo.firstName,
                fullUserInfo.lastName,
                fullUserInfo.mobilePhone,
                newValue
            )
            // Loading is cleared before the result is handled, whatever the outcome.
            state.loadingState.post(LoadingState.None)
            result.handleResult {
                messageController.showToast(R.string.profile_editor_saved)
                // After a successful save the profile is reloaded through loadUserInfo, so state
                // shows data from the source for the current mode rather than the copy just sent.
                loadUserInfo()
            }
        }
    }

    private fun showAddPhotoDialog() {
        // Opens the file type picker in AddPhoto mode on the nested router, tagged with the string
        // "request_select_photo".
        userProfileRouter.openDialog(
            SelectFileTypeScreen(
                SelectFileLaunchMode.AddPhoto,
                "request_select_photo"
            )
        )
    }
}
