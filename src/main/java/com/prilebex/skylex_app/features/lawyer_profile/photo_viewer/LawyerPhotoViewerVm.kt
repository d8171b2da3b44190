/*
 * Backs a photo viewer for a lawyer profile, publishing the photo list, a per-page description and
 * a position counter into LawyerPhotoViewerState. In view mode the photos come from the mode
 * itself and deletion is disabled. In edit mode the own profile is loaded through UserInteractor,
 * cached in fullSelfProfileInfo and deletion is enabled. Page changes and root taps share the
 * hideDescription flag, so the hide choice carries across pages. Deleting a photo saves the whole
 * profile without it, then either republishes the list or exits when none remain.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import android.content.Context
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserInfo
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.DescriptionState
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.LawyerPhotoViewerMode
import kotlinx.coroutines.launch
import org.koin.core.inject

internal class LawyerPhotoViewerVm(
    private val mode: LawyerPhotoViewerMode
) : BaseVm<LawyerPhotoViewerState>() {

    override val state: LawyerPhotoViewerState = LawyerPhotoViewerState()

    private val context: Context by inject()
    private val userInteractor: UserInteractor by inject()

    /**
     * loadPhotos does not read hideDescription, which is assigned only after this init block
     * because initializers run in declaration order.
     */
    init {
        loadPhotos()
    }

    /**
     * Remembers the user's show or hide choice; updatePhotoDescription applies it to each newly
     * selected page.
     */
    private var hideDescription: Boolean = false

    private fun loadPhotos() {
        when (mode) {
            is LawyerPhotoViewerMode.ViewMode -> {
                state.isDeleteEnabled.post(false)
                state.photos.post(mode.photos)
            }

            is LawyerPhotoViewerMode.EditMode -> {
                loadSelfProfile()
            }
        }
    }

    // Toggles the description between shown and hidden, keeping its text
    fun onRootTapped() {
        hideDescription = !hideDescription
        // The flag flips even when the current state is None, so a later page with text still
        // honours the new choice.
        val description = state
            .photoDescription
            .getValueOrElse(DescriptionState.None)
        state.photoDescription.post(
            when (description) {
                is DescriptionState.Hidden -> {
                    if (hideDescription) {
                        DescriptionState.Hidden(description.description)
                    } else {
                        DescriptionState.Visible(description.description)
                    }
                }

                is DescriptionState.Visible -> {
                    if (hideDescription) {
                        DescriptionState.Hidden(description.description)
                    } else {
                        DescriptionState.Visible(description.description)
                    }
                }

                DescriptionState.None -> DescriptionState.None
            }
        )
    }

    /**
     * Out-of-range positions and empty descriptions both give None. The counter is one-based:
     * position 0 of 3 photos passes 1 and 3 to the string resource.
     */
    fun updatePhotoDescription(position: Int) {
        val photos = state.photos.getValueOrElse(emptyList())
        state.photoDescription.post(
            photos
                .getOrNull(position)
                .takeIf { it != null }
                ?.takeIf { it.description.isNotEmpty() }
                ?.let { photo ->
                    if (hideDescription) {
                        DescriptionState.Hidden(photo.description)
                    } else {
                        DescriptionState.Visible(photo.description)
                    }
                } ?: DescriptionState.None
        )
        state.photoNumber.post(
            context.getString(
                R.string.lawyer_profile_photo_position,
                position + 1,
                photos.size
            )
        )
    }

    /**
     * Acts only when fullSelfProfileInfo holds a value, which only loadSelfProfile and a
     * successful save set, so view mode cannot delete. The position must be a valid index into the
     * cached photo list.
     */
    fun onDeletePhoto(position: Int) {
        state.fullSelfProfileInfo.actionIfHasValue { selfProfileInfo ->
            saveNewUserInfo(
                userInfo = selfProfileInfo.userInfo,
                extendedLawyerInfo = selfProfileInfo.fullUserInfo.copy(
                    photos = selfProfileInfo.fullUserInfo.photos
                        .toMutableList()
                        .apply {
                            // Works on a copy from toMutableList, so the cached profile stays
                            // unchanged until the save succeeds.
                            removeAt(position)
                        }
                )
            )
        }
    }

    private fun loadSelfProfile() {
        launch {
            // Caches the full profile so later deletions can rebuild and resend it with unchanged
            // name and phone.
            handleResult(userInteractor.localFullSelfLawyerInfo()) { result ->
                state.fullSelfProfileInfo = StateValue.Some(result.data)
                state.photos.post(result.data.fullUserInfo.photos)
                state.isDeleteEnabled.post(true)
            }
        }
    }

    private fun saveNewUserInfo(
        userInfo: UserInfo,
        extendedLawyerInfo: ExtendedLawyerInfo
    ) {
        // Shown before the request starts and cleared once the request returns.
        state.loadingState.post(LoadingState.Loading)
        launch {
            // Sends the name and phone back unchanged together with the edited extended info.
            val updateResult = userInteractor.updateFullLawyerInfo(
                firstName = userInfo.firstName,
                lastName = userInfo.lastName,
                mobilePhone = userInfo.mobilePhone,
                extendedLawyerInfo = extendedLawyerInfo
            )
            // Cleared before handleResult, so the loading state ends on both success and failure.
            state.loadingState.post(LoadingState.None)
            handleResult(updateResult) { result ->
                state.fullSelfProfileInfo = StateValue.Some(result.data)
                // Leave the viewer once the last photo has been deleted
                if (result.data.fullUserInfo.photos.isEmpty()) {
                    exit()
                } else {
                    // Replaces the displayed list with the server's result rather than the locally
                    // edited copy.
                    state.photos.post(result.data.fullUserInfo.photos)
                }
            }
        }
    }
}
