/*
 * Shows and edits the signed-in user's own profile: first and last name, phone, position and
 * avatar. afterCreate sets up the toolbar, listeners, state bindings and window insets, then asks
 * the view model to load data only on a fresh start. Save, toolbar back and system back all hand
 * the view model a snapshot of the fields from createNewProfileInfo. The avatar picker and the
 * save-changes dialog send their answers back through onFragmentResult. They do so under request
 * keys that initListeners registers.
 */
package com.prilebex.skylex_app.features.user_profile_editor

import android.os.Bundle
import android.text.InputType
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.initCharactersFilter
import com.prilebex.skylex_app.base.utils.ext.showErrorOnEmpty
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.save_profile_changes.SaveProfileChangesDialog
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import com.prilebex.skylex_app.features.user_profile_editor.data.UserInfoToSave
import kotlinx.android.synthetic.main.fragment_user_profile_editor.*
import org.koin.android.viewmodel.ext.android.viewModel

class UserProfileEditorFragment : BaseFlowFragment<UserProfileEditorState>(R.layout.fragment_user_profile_editor) {

    override val containerId: Int = 0

    private val vm: UserProfileEditorVm by viewModel()

    override val navigatorKey: String
        get() = USER_PROFILE_EDITOR_NAVIGATOR

    override val statusBarColor: Int = R.color.black_10

    /**
     * When recreated is true, onFirstLoad is skipped, so the view model obtained through
     * viewModel() keeps its current state instead of loading again.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initToolbar()
        initListeners()
        bindProperties()

        // Bottom inset pads the scroll content, top inset shifts the avatar; top and bottom are then consumed
        v_root.doOnApplyWindowInsets { _, insets ->
            v_scroll.setPadding(
                v_scroll.paddingLeft,
                v_scroll.paddingTop,
                v_scroll.paddingRight,
                insets.systemWindowInsetBottom
            )
            // The top inset moves only the avatar, so the app bar background can still draw under
            // the status bar.
            app_bar.updateAvatarTopMargin(insets.systemWindowInsetTop)
            // Top and bottom are returned as zero, so views further down do not apply these insets
            // a second time.
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }

        if (!recreated) {
            vm.onFirstLoad()
        }

        // setRawInputType changes only the keyboard input class and leaves the field's text
        // transformation as it is.
        et_position.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    override fun onDestroyView() {
        // The listener is removed before the view is torn down, so v_root does not keep a lambda
        // that refers to views that are gone.
        v_root.clearInsetsListener()
        super.onDestroyView()
    }

    /**
     * Returning true stops the default back action. The view model decides what to do with the
     * current field values.
     */
    override fun backPressHandled(): Boolean {
        hideKeyboard()
        vm.onBackClick(createNewProfileInfo())
        return true
    }

    /**
     * Only the keys registered in initListeners arrive here. Any other key falls through the when
     * and is ignored.
     */
    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            REQUEST_SELECT_AVATAR -> {
                when (val selectFileResult = SelectFileTypeDialog.extractResult(result)) {
                    is SelectFileResult.FileDeleted -> {
                        vm.onFileDeleted()
                    }
                    is SelectFileResult.FileSelected -> {
                        vm.onFileSelected(selectFileResult.file)
                    }
                    is SelectFileResult.None -> {
                    }
                }
            }
            "request_save_profile_changes" -> {
                // true saves and then goes back. false goes back and drops the edits.
                val saveChanges = SaveProfileChangesDialog.extractResult(result)
                if (saveChanges) {
                    vm.onSaveAndBack()
                } else {
                    vm.onBack()
                }
            }
        }
    }

    private fun bindProperties() {
        // Each view model state property is tied to the view or function that renders it.
        bindLoader(vm.state.loadingState, v_loader)
        bind(vm.state.avatarPath, app_bar::updateAvatar)
        bind(vm.state.userInfo, this::renderUserInfo)
    }

    /**
     * setText overwrites the fields every time userInfo emits, so any edits not yet sent to the
     * view model are replaced.
     */
    private fun renderUserInfo(info: FullUserInfo) {
        app_bar.populate(
            userName = info.userInfo.fullName,
            userRole = info.fullUserInfo.position,
            avatar = info.fullUserInfo.avatar.path,
            isSelfProfile = true,
            includeToolbarBackMargin = true,
            isEditEnabled = true,
            isLawyer = false
        )
        et_first_name.setText(info.userInfo.firstName)
        et_last_name.setText(info.userInfo.lastName)
        et_phone.setText(info.userInfo.mobilePhone)
        et_position.setText(info.fullUserInfo.position)
    }

    private fun initToolbar() {
        SkylexToolbar(ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            backButtonColorId = R.color.white
            // The toolbar arrow behaves the same as backPressHandled.
            onClickNavigationListener = {
                hideKeyboard()
                vm.onBackClick(createNewProfileInfo())
            }
            title(R.string.profile_editor_title)
        }).apply()
    }

    private fun initListeners() {
        app_bar.onSaveClick = {
            hideKeyboard()
            vm.onSave(createNewProfileInfo())
        }
        app_bar.onEditAvatarClick = {
            vm.onEditAvatar()
        }
        til_first_name.showErrorOnEmpty()
        til_last_name.showErrorOnEmpty()
        et_phone.initErrorOnEmpty()
        // These keys must match the branches in onFragmentResult, or the dialog results are never
        // delivered.
        registerFragmentResult(REQUEST_SELECT_AVATAR)
        registerFragmentResult("request_save_profile_changes")
        et_first_name.initCharactersFilter()
        et_last_name.initCharactersFilter()
    }

    /**
     * Reads the fields at the moment of the call. A null text becomes an empty string for first
     * name, last name and position.
     */
    private fun createNewProfileInfo(): UserInfoToSave {
        val firstName = et_first_name.text?.toString().orEmpty()
        val lastName = et_last_name.text?.toString().orEmpty()
        val phone = et_phone.text
        val position = et_position.text?.toString().orEmpty()

        return UserInfoToSave(
            firstName,
            lastName,
            phone,
            position
        )
    }

    companion object {
        /**
         * TAG is also used by UserProfileEditorScreen as the screen key.
         */
        const val TAG = "UserProfileEditorFragment"
        const val USER_PROFILE_EDITOR_NAVIGATOR = "user_profile_editor_navigator"
        const val REQUEST_SELECT_AVATAR = "request_select_avatar"
    }
}
