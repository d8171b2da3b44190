/*
 * Backs the user profile editor screen: it loads the locally stored self profile into state,
 * builds a candidate FullUserInfo from the edited fields plus the pending avatar choice, and saves
 * it only when it differs from the current info. Avatar picks arrive through onFileSelected and
 * onFileDeleted, which record a pending AvatarState that both the save candidate and the upload
 * step read later. On back with unsaved changes, the candidate is parked in
 * state.fullUserInfoToSave so that the confirmation dialog's onSaveAndBack can save it.
 */
package com.prilebex.skylex_app.features.user_profile_editor

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.other.AvatarState
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.save_profile_changes.SaveProfileChangesScreen
import com.prilebex.skylex_app.features.select_file.SelectFileTypeScreen
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import com.prilebex.skylex_app.features.user_profile_editor.data.UserInfoToSave
import java.io.File
import kotlinx.coroutines.launch
import org.koin.core.inject

class UserProfileEditorVm : BaseVm<UserProfileEditorState>() {

    internal val userInteractor by inject<UserInteractor>()

    override val state = UserProfileEditorState()

    /**
     * Dialogs open on this named router, looked up on every access, while exiting the screen goes
     * through the base router.
     */
    private val userProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter("user_profile_editor_navigator")

    fun onFirstLoad() {
        loadSelfProfile()
    }

    private fun loadSelfProfile() {
        launch(dispatchers.main()) {
            handleResult(userInteractor.localFullSelfUserInfo()) {
                state.userInfo.post(it.data)
            }
        }
    }

    fun onBack() {
        router.exit()
    }

    /**
     * Because FullUserInfo supports copy, the != below is a structural comparison. If nothing was
     * edited and no avatar is pending, the candidate equals the current info and the screen exits
     * at once. Otherwise the candidate is stored for the save-changes dialog.
     */
    fun onBackClick(newInfo: UserInfoToSave) = with(state) {
        val userInfo = currentUserInfo()
        val fullUserInfoToSave = createNewUserInfo(newInfo)
        if (fullUserInfoToSave != userInfo) {
            state.fullUserInfoToSave = fullUserInfoToSave
            userProfileRouter.openDialog(SaveProfileChangesScreen)
        } else {
            router.exit()
        }
    }

    /**
     * This does nothing unless onBackClick has stored a candidate first.
     */
    fun onSaveAndBack() {
        state.fullUserInfoToSave?.let { saveUserInfo(it) }
    }

    /**
     * An unchanged form sends no request and shows no message.
     */
    fun onSave(newInfo: UserInfoToSave) = with(state) {
        val userInfo = currentUserInfo()
        val fullUserInfoToSave = createNewUserInfo(newInfo)
        if (fullUserInfoToSave != userInfo) {
            saveUserInfo(fullUserInfoToSave)
        }
    }

    fun onEditAvatar() = with(state) {
        // The dialog is told an avatar exists if a new file is pending or the current avatar has a
        // non-empty path. A pending deletion alone does not count.
        val isAvatarExists = newAvatar is AvatarState.Changed || currentUserInfo().fullUserInfo.avatar.path.isNotEmpty()
        userProfileRouter.openDialog(
            SelectFileTypeScreen(
                mode = SelectFileLaunchMode.SelectAvatar(isAvatarExists),
                requestKey = "request_select_avatar",
            )
        )
    }

    fun onFileSelected(file: File) = with(state) {
        onAvatarChanged(AvatarState.Changed(file.absolutePath))
    }

    fun onFileDeleted() = with(state) {
        onAvatarChanged(AvatarState.Deleted)
    }

    private fun saveUserInfo(newUserInfo: FullUserInfo) {
        // Every one of first name, last name and phone must contain non-whitespace text. For
        // example, a first name of "  " trims to empty, so the fill-in toast appears and no
        // request is made.
        if (newUserInfo.userInfo.firstName.trim()
                .isNotEmpty() && newUserInfo.userInfo.lastName.trim()
                .isNotEmpty() && newUserInfo.userInfo.mobilePhone.trim()
                .isNotEmpty()
        ) {
            state.loadingState.post(LoadingState.Loading)
            launch {
                // The avatar step runs first, and the profile update only runs on its result
                // through map. The loading state is reset after the chain, whatever the outcome,
                // while the toast and exit happen only on success.
                handleResult(
                    updateUserAvatar(state.currentUserInfo())
                        .map { avatar ->
                            userInteractor.updateFullUserInfo(
                                newUserInfo.userInfo.firstName,
                                newUserInfo.userInfo.lastName,
                                newUserInfo.userInfo.mobilePhone,
                                newUserInfo.fullUserInfo.copy(
                                    avatar = avatar,
                                )
                            )
                        }
                        .also { state.loadingState.post(LoadingState.None) }
                ) {
                    messageController.showToast(R.string.profile_editor_saved)
                    exit()
                }
            }
        } else {
            messageController.showToast(R.string.lawyer_profile_editor_fill)
        }
    }

    // Applies the pending avatar change (delete, upload or keep) and returns the resulting avatar
    private suspend fun updateUserAvatar(currentInfo: FullUserInfo): RequestResult<UserAvatar> {
        val newAvatar = state.newAvatar
        // A deletion removes the file named by the current avatar and yields an empty UserAvatar.
        // A new file reuses the current avatar with the picked path. Otherwise the current avatar
        // passes through unchanged.
        return if (newAvatar is AvatarState.Deleted) {
            userInteractor
                .deleteUserFile(
                    userId = currentInfo.userInfo.id,
                    fileName = currentInfo.fullUserInfo.avatar.fileName,
                ).mapResult {
                    UserAvatar()
                }
        } else if (newAvatar is AvatarState.Changed) {
            val newAvatarFile =
                currentInfo.fullUserInfo.avatar.copy(path = newAvatar.path)
            userInteractor.prepareUserAvatar(currentInfo.userInfo.id, newAvatarFile)
        } else {
            RequestResult.Success(currentInfo.fullUserInfo.avatar)
        }
    }

    /**
     * Only the edited text fields and the avatar are replaced. Every other field is copied from
     * the current info, so the equality checks in the callers see only real edits.
     */
    private fun createNewUserInfo(newInfo: UserInfoToSave): FullUserInfo {
        val userInfo = state.currentUserInfo()
        val newAvatar = state.newAvatar
        val avatar = if (newAvatar is AvatarState.Deleted) {
            UserAvatar()
        } else if (newAvatar is AvatarState.Changed) {
            UserAvatar("", newAvatar.path, "")
        } else {
            userInfo.fullUserInfo.avatar
        }
        return FullUserInfo(
            userInfo = userInfo.userInfo.copy(
                firstName = newInfo.newFirstName,
                lastName = newInfo.newLastName,
                mobilePhone = newInfo.newPhone,
            ),
            fullUserInfo = userInfo.fullUserInfo.copy(
                position = newInfo.newPosition,
                avatar = avatar,
            )
        )
    }
}
