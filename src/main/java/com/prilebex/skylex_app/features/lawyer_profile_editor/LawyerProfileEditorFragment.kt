/*
 * Lets the user edit their own lawyer profile: first and last name, phone, position and avatar.
 * The fragment renders FullLawyerInfo from the ViewModel state into a ProfileHeaderView and text
 * fields, and passes user actions (save, avatar edit, back) to LawyerProfileEditorVm. Save, the
 * toolbar back button and the system back press all read the current field values through
 * createNewProfileInfo, so the ViewModel gets what is on screen rather than the loaded data.
 * Avatar selection and the save-changes prompt come back as fragment results, whose keys are
 * registered in initListeners and matched in onFragmentResult.
 */
package com.prilebex.skylex_app.features.lawyer_profile_editor

import android.os.Bundle
import android.text.InputType

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import org.koin.android.viewmodel.ext.android.viewModel

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.loading.LoadingView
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
import com.prilebex.skylex_app.features.lawyer_profile_editor.data.LawyerInfoToSave
import com.prilebex.skylex_app.features.save_profile_changes.SaveProfileChangesDialog
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import com.prilebex.skylex_app.view.PhoneNumberEditView
import com.prilebex.skylex_app.view.ProfileHeaderView

class LawyerProfileEditorFragment :
    BaseFlowFragment<LawyerProfileEditorState>(R.layout.fragment_lawyer_profile_editor) {

    companion object {

        const val TAG = "LawyerProfileEditorFragment"
        const val LAWYER_PROFILE_EDITOR_NAVIGATOR = "lawyer_profile_editor_navigator"

        /**
         * Used both to register the avatar result and to match it in onFragmentResult, so both
         * sides must keep the same string.
         */
        const val REQUEST_SELECT_AVATAR = "request_select_avatar"
    }

    override val navigatorKey: String = LAWYER_PROFILE_EDITOR_NAVIGATOR

    override val statusBarColor: Int = R.color.black_10

    override val containerId: Int
        get() = 0

    /**
     * Supplied by Koin from lawyerProfileEditorModule.
     */
    private val vm by viewModel<LawyerProfileEditorVm>()

    /**
     * Listeners and bindings are set up before the first load is requested.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initToolbar()
        initListeners()
        bindProperties()
        // The bottom inset becomes scroll padding so the last fields can scroll above the
        // navigation bar, and the top inset pushes the avatar below the status bar. Both are then
        // zeroed in the returned insets so nested views do not apply them a second time.
        requireView().findViewById<CoordinatorLayout>(R.id.v_root).doOnApplyWindowInsets { _, insets ->
            requireView().findViewById<NestedScrollView>(R.id.v_scroll).updatePadding(bottom = insets.systemWindowInsetBottom)
            requireView().findViewById<ProfileHeaderView>(R.id.app_bar).updateAvatarTopMargin(insets.systemWindowInsetTop)
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }

        // A recreated fragment keeps its ViewModel, so loading again would overwrite edits already
        // in progress.
        if (!recreated) {
            vm.onFirstLoad()
        }
        // Changes only the keyboard class to plain text and leaves the rest of the field's input
        // setup as it is.
        requireView().findViewById<TextInputEditText>(R.id.et_position).setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    override fun onDestroyView() {
        // Runs before super so that requireView still returns the root view.
        requireView().findViewById<CoordinatorLayout>(R.id.v_root).clearInsetsListener()
        super.onDestroyView()
    }

    /**
     * The ViewModel decides what back means for the current values, and returning true reports the
     * press as handled.
     */
    override fun backPressHandled(): Boolean {
        hideKeyboard()
        vm.onBackClick(createNewProfileInfo())
        return true
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            REQUEST_SELECT_AVATAR -> {
                // A deleted avatar, a newly picked file, or no choice, each routed to its own
                // ViewModel call.
                when (val selectFileResult = SelectFileTypeDialog.extractResult(result)) {
                    is SelectFileResult.FileDeleted -> vm.onFileDeleted()
                    is SelectFileResult.FileSelected -> vm.onFileSelected(selectFileResult.file)
                    is SelectFileResult.None -> Unit
                }
            }
            "request_save_profile_changes" -> {
                // True saves and then leaves; false leaves without saving.
                val isSave = SaveProfileChangesDialog.extractResult(result)
                if (isSave) {
                    vm.onSaveAndBack()
                } else {
                    vm.onBack()
                }
            }
        }
    }

    private fun bindProperties() {
        bindLoader(vm.state.loadingState, requireView().findViewById<LoadingView>(R.id.v_loader))
        bind(vm.state.avatarPath, requireView().findViewById<ProfileHeaderView>(R.id.app_bar)::updateAvatar)
        // Each new userInfo value overwrites all four text fields, replacing anything typed there.
        bind(vm.state.userInfo, ::renderUserInfo)
    }

    /**
     * Name and phone come from userInfo; position and avatar come from fullUserInfo.
     */
    private fun renderUserInfo(userInfo: FullLawyerInfo) {
        requireView().findViewById<ProfileHeaderView>(R.id.app_bar).populate(
            userName = userInfo.userInfo.fullName,
            userRole = userInfo.fullUserInfo.position,
            avatar = userInfo.fullUserInfo.avatar.path,
            isSelfProfile = true,
            includeToolbarBackMargin = true,
            isEditEnabled = true
        )
        requireView().findViewById<TextInputEditText>(R.id.et_first_name)
            .setText(userInfo.userInfo.firstName)
        requireView().findViewById<TextInputEditText>(R.id.et_last_name)
            .setText(userInfo.userInfo.lastName)
        requireView().findViewById<PhoneNumberEditView>(R.id.et_phone)
            .setText(userInfo.userInfo.mobilePhone)
        requireView().findViewById<TextInputEditText>(R.id.et_position)
            .setText(userInfo.fullUserInfo.position)
    }

    private fun initToolbar() {
        val config = ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            setBackButtonColorId(R.color.white)
            // Same path as the system back press, so the toolbar arrow also goes through the
            // ViewModel's unsaved-changes handling.
            setOnClickNavigationListener {
                hideKeyboard()
                vm.onBackClick(createNewProfileInfo())
            }
            title(R.string.lawyer_profile_editor_title)
        }
        SkylexToolbar(config).apply()
    }

    private fun initListeners() {
        requireView().findViewById<ProfileHeaderView>(R.id.app_bar).onSaveClick = {
            hideKeyboard()
            vm.onSave(createNewProfileInfo())
        }
        requireView().findViewById<ProfileHeaderView>(R.id.app_bar).onEditAvatarClick = {
            vm.onEditAvatar()
        }
        // Only the name and phone fields get the empty-value error; position has none.
        requireView().findViewById<TextInputLayout>(R.id.til_first_name).showErrorOnEmpty()
        requireView().findViewById<TextInputLayout>(R.id.til_last_name).showErrorOnEmpty()
        requireView().findViewById<PhoneNumberEditView>(R.id.et_phone).initErrorOnEmpty()
        // Both keys must stay registered here, or onFragmentResult never sees the matching
        // results.
        registerFragmentResult(REQUEST_SELECT_AVATAR)
        registerFragmentResult("request_save_profile_changes")
        requireView().findViewById<TextInputEditText>(R.id.et_first_name).initCharactersFilter()
        requireView().findViewById<TextInputEditText>(R.id.et_last_name).initCharactersFilter()
    }

    /**
     * Null field text becomes an empty string, so the ViewModel never receives a null name or
     * position.
     */
    private fun createNewProfileInfo(): LawyerInfoToSave {
        return LawyerInfoToSave(
            firstName = requireView().findViewById<TextInputEditText>(R.id.et_first_name).text?.toString().orEmpty(),
            lastName = requireView().findViewById<TextInputEditText>(R.id.et_last_name).text?.toString().orEmpty(),
            position = requireView().findViewById<TextInputEditText>(R.id.et_position).text?.toString().orEmpty(),
            phone = requireView().findViewById<PhoneNumberEditView>(R.id.et_phone)
                .findViewById<PhoneNumberEditView>(R.id.et_phone).text
        )
    }
}
