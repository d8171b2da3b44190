/*
 * View model for editing a lawyer's profile. It loads the locally stored full lawyer info into
 * state and builds a candidate FullLawyerInfo from the form input plus any pending avatar change.
 * Comparing that candidate with the current info decides whether to save, ask for confirmation or
 * just leave. Avatar edits wait in state as an AvatarState until saving, when updateUserAvatar
 * turns them into a UserAvatar before updateFullLawyerInfo is called. onBackClick keeps the
 * candidate in state.fullUserInfoToSave, so onSaveAndBack can save it after the confirmation
 * dialog.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.map
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.other.AvatarState
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.i_user.UserInteractor
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.lawyer_profile_editor.data.LawyerInfoToSave
import com.prilebex.skylex_app.features.save_profile_changes.SaveProfileChangesScreen
import com.prilebex.skylex_app.features.select_file.SelectFileTypeScreen
import com.prilebex.skylex_app.features.select_file.utils.SelectFileLaunchMode
import java.io.File
import kotlinx.coroutines.launch
import org.koin.core.inject

class LawyerProfileEditorVm : BaseVm<LawyerProfileEditorState>() {

    private val userInteractor: UserInteractor by inject()

    override val state = LawyerProfileEditorState()

    /**
     * Looked up by key from ciceroneHolder on each access. Dialogs open on this router, while
     * plain exits go through the inherited router.
     */
    private val userProfileRouter: GlobalRouter
        get() = ciceroneHolder.getOrCreateRouter(
            "lawyer_profile_editor_navigator"
        )

    fun onSaveAndBack() {
        // Does nothing when no candidate was stored, as happens when onBackClick found no changes.
        state.fullUserInfoToSave?.let { fullUserInfoToSave ->
            saveUserInfo(fullUserInfoToSave)
        }
    }

    fun onBack() {
        router.exit()
    }

    fun onFileSelected(file: File) {
        state.onAvatarChanged(
            avatar = AvatarState.Changed(
                path = file.absolutePath
            )
        )
    }

    fun onFileDeleted() {
        state.onAvatarChanged(AvatarState.Deleted)
    }

    fun onBackClick(newInfo: LawyerInfoToSave) {
        val oldUserInfo = state.currentUserInfo
        val newUserInfo = createNewUserInfo(newInfo)

        // Compares with FullLawyerInfo equality, so any edited field or a different avatar value
        // counts as a change.
        if (newUserInfo != oldUserInfo) {
            state.fullUserInfoToSave = newUserInfo
            userProfileRouter.openDialog(SaveProfileChangesScreen)
        } else {
            router.exit()
        }
    }

    fun onFirstLoad() {
        loadSelfProfile()
    }

    fun onSave(newInfo: LawyerInfoToSave) {
        val oldUserInfo = state.currentUserInfo
        val newUserInfo = createNewUserInfo(newInfo)

        // Unchanged info sends no request and does not exit, so the user stays on the screen.
        if (newUserInfo != oldUserInfo) {
            saveUserInfo(newUserInfo)
        }

    }

    fun onEditAvatar() {
        // The clear option is offered when a new file has been picked or the stored avatar has a
        // non-empty path. For example, a Deleted state over an empty stored path gives false.
        val clearAvatar =
            state.newAvatar is AvatarState.Changed || state.currentUserInfo.fullUserInfo.avatar.path.isNotEmpty()
        userProfileRouter.openDialog(
            SelectFileTypeScreen(
                SelectFileLaunchMode.SelectAvatar(clearAvatar),
                "request_select_avatar"
            )
        )
    }

    private fun loadSelfProfile() {
        launch(dispatchers.main()) {
            handleResult(userInteractor.localFullSelfLawyerInfo()) {
                state.userInfo.post(it.data)
            }
        }
    }

    private fun saveUserInfo(
        newUserInfo: FullLawyerInfo
    ) {
        // Each of the three fields must be non-blank after trimming. A last name of "  " fails,
        // and then only the toast is shown.
        if (newUserInfo.userInfo.firstName.trim().isNotEmpty()
            && newUserInfo.userInfo.lastName.trim().isNotEmpty()
            && newUserInfo.userInfo.mobilePhone.trim().isNotEmpty()
        ) {
            state.loadingState.post(LoadingState.Loading)
            launch {
                // Avatar requests use the stored user id and file name from the current info, not
                // from the candidate.
                val currentUserInfo = state.currentUserInfo
                // The profile update is chained onto the avatar result through map. The loading
                // state is reset in also, before handleResult's success block runs.
                handleResult(
                    updateUserAvatar(currentUserInfo)
                        .map { newAvatar ->
                            userInteractor.updateFullLawyerInfo(
                                firstName = newUserInfo.userInfo.firstName,
                                lastName = newUserInfo.userInfo.lastName,
                                mobilePhone = newUserInfo.userInfo.mobilePhone,
                                extendedLawyerInfo = newUserInfo.fullUserInfo.copy(
                                    avatar = newAvatar,
                                    position = newUserInfo.fullUserInfo.position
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

    private suspend fun updateUserAvatar(
        currentInfo: FullLawyerInfo
    ): RequestResult<UserAvatar> {
        return when (val newAvatar = state.newAvatar) {
            is AvatarState.Deleted -> {
                // Removes the stored file by its current file name, then gives an empty UserAvatar
                // for the profile update.
                userInteractor.deleteUserFile(
                    userId = currentInfo.userInfo.id,
                    fileName = currentInfo.fullUserInfo.avatar.fileName
                ).mapResult { _ ->
                    UserAvatar()
                }
            }
            is AvatarState.Changed -> {
                // Copies the current avatar with the new local path. Whatever prepareUserAvatar
                // returns becomes the avatar that is saved.
                userInteractor.prepareUserAvatar(
                    userId = currentInfo.userInfo.id,
                    avatar = currentInfo.fullUserInfo.avatar.copy(
                        path = newAvatar.path
                    )
                )
            }
            else -> {
                // With no pending change, the existing avatar is passed on as a success so the
                // profile update still runs.
                RequestResult.Success(currentInfo.fullUserInfo.avatar)
            }
        }
    }

    private fun createNewUserInfo(
        newInfo: LawyerInfoToSave
    ): FullLawyerInfo {
        val currentUserInfo = state.currentUserInfo
        val newAvatar = state.newAvatar
        // The candidate avatar only affects the equality check. On save, updateUserAvatar rebuilds
        // the avatar from state.newAvatar, so the empty fields here are never sent.
        val newUserAvatar = when (newAvatar) {
            is AvatarState.Changed -> UserAvatar("", newAvatar.path, "")
            is AvatarState.Deleted -> UserAvatar()
            else -> currentUserInfo.fullUserInfo.avatar
        }
        return FullLawyerInfo(
            userInfo = currentUserInfo.userInfo.copy(
                firstName = newInfo.firstName,
                lastName = newInfo.lastName,
                mobilePhone = newInfo.phone,
            ),
            fullUserInfo = currentUserInfo.fullUserInfo.copy(
                avatar = newUserAvatar,
                position = newInfo.position
            )
        )
    }
}
