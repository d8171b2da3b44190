/*
 * Runs a lawyer profile screen as a flow fragment, built around a Koin view model that receives
 * the launch mode read from the arguments. bindProperties pushes the view model's state into the
 * loader, the toolbar, the share button and LawyerProfileBinder. Taps on the header, edit buttons,
 * info panels and binder callbacks each forward to one view model call. Results from log-out, the
 * field editors and the photo picker come back through registered fragment result keys and are
 * sent to matching update calls. The top window inset sets the avatar margin, and the bottom inset
 * becomes root padding.
 */
package com.prilebex.skylex_app.features.lawyer_profile

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.loading.LoadingView
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorFragment
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import com.prilebex.skylex_app.features.user_profile.UserProfileLaunchMode
import com.prilebex.skylex_app.view.EditFieldsGroupView
import com.prilebex.skylex_app.view.ProfileHeaderView
import com.prilebex.skylex_app.view.ShareButton
import com.prilebex.skylex_app.view.SimpleInfoPanelView
import com.prilebex.skylex_app.view.SloganView
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements InsetsConsumer, so a host can hand it insets through consumeInsets in addition to the
 * listener installed on the root view.
 */
class LawyerProfileFragment :
    BaseFlowFragment<LawyerProfileState>(R.layout.fragment_lawyer_profile),
    InsetsConsumer {

    companion object {
        /**
         * The same key is written by getInstance and read by the view model factory, so the two
         * must stay identical.
         */
        private const val ARG_LAUNCH_MODE = "arg_launch_mode"

        const val LAWYER_PROFILE_NAVIGATOR = "lawyer_profile_navigator"
        const val TAG = "LawyerProfileFragment"

        /**
         * Registered in afterCreate; results under this key are routed to onResultSelectPhoto.
         */
        const val REQUEST_SELECT_PHOTO = "request_select_photo"

        /**
         * Create the fragment through this method, because the view model delegate calls
         * requireArguments, which throws when no arguments bundle is set.
         */
        fun getInstance(launchMode: UserProfileLaunchMode): LawyerProfileFragment {
            return LawyerProfileFragment().apply {
                arguments = bundleOf(ARG_LAUNCH_MODE to launchMode)
            }
        }
    }

    /**
     * Lazily created on first access, in bindProperties; getParcelable yields null if the bundle
     * lacks the key, and that null is still passed into parametersOf.
     */
    private val vm: LawyerProfileVm by viewModel {
        val launchMode =
            requireArguments().getParcelable<UserProfileLaunchMode>(ARG_LAUNCH_MODE)
        parametersOf(launchMode)
    }

    /**
     * Lives as long as the fragment, but is tied to each view by initBinder in afterCreate and
     * clear in onDestroyView.
     */
    private val profileBinder = LawyerProfileBinder()

    override val navigatorKey = LAWYER_PROFILE_NAVIGATOR
    override var containerId = 0
    /**
     * Applied again in onShow each time the screen becomes visible.
     */
    override val statusBarColor = R.color.black_20

    /**
     * Result keys are registered before anything else, and the bindings and listeners are set up
     * before vm.onFirstLoad starts loading data.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        registerFragmentResult("request_log_out")
        registerFragmentResult("request_edit_profile_fields")
        registerFragmentResult(REQUEST_SELECT_PHOTO)

        bindProperties()
        initClickListeners()
        initInsetsListener()

        val root = requireView().findViewById<CoordinatorLayout>(R.id.v_root)
        profileBinder.initBinder(root)

        vm.onFirstLoad()
    }

    /**
     * Runs before super.onDestroyView because requireView throws once the view is gone.
     */
    override fun onDestroyView() {
        val root = requireView().findViewById<CoordinatorLayout>(R.id.v_root)
        root.clearInsetsListener()
        profileBinder.clear()
        super.onDestroyView()
    }

    /**
     * Removes the root insets listener when the screen is hidden; onShow only restores the status
     * bar color.
     */
    override fun onHide() {
        val root = requireView().findViewById<CoordinatorLayout>(R.id.v_root)
        root.clearInsetsListener()
    }

    /**
     * Keys not listed here fall through the when and are ignored.
     */
    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            "request_log_out" -> vm.onLogOutConfirmed()
            REQUEST_SELECT_PHOTO -> onResultSelectPhoto(result)
            "request_edit_profile_fields" -> onResultEditFields(result)
        }
    }

    override fun onShow() {
        setStatusBarColor(statusBarColor)
    }

    /**
     * Removes the root listener first so both paths don't adjust the same views. Unlike that
     * listener, it consumes only the top inset. For example, a top of 63 and a bottom of 48 give
     * an avatar margin of 63 and return top 0 with bottom 48.
     */
    override fun consumeInsets(
        insets: WindowInsetsCompat,
        bottomInsetsType: BottomInsetsType
    ): WindowInsetsCompat {
        val root = requireView().findViewById<CoordinatorLayout>(R.id.v_root)
        root.clearInsetsListener()

        val appBarLayout = requireView().findViewById<ProfileHeaderView>(R.id.app_bar)
        appBarLayout.updateAvatarTopMargin(insets.systemWindowInsetTop)
        return insets.updateSystemWindowInsets(top = 0)
    }

    private fun initInsetsListener() {
        val root = requireView().findViewById<CoordinatorLayout>(R.id.v_root)
        // On each insets pass, the top inset is stored in the binder and passed to the header. The
        // bottom inset is turned into root padding, so content stays clear of the bottom system
        // bar.
        root.doOnApplyWindowInsets { view: View, insets: WindowInsetsCompat ->
            profileBinder.systemViewHeight = insets.systemWindowInsetTop

            val appBarLayout = requireView().findViewById<ProfileHeaderView>(R.id.app_bar)
            appBarLayout.updateAvatarTopMargin(insets.systemWindowInsetTop)

            view.updatePadding(
                bottom = insets.systemWindowInsetBottom
            )
            // Top and bottom insets are consumed by this screen
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun bindProperties() {
        bindLoader(
            vm.state.loadingState,
            requireView().findViewById<LoadingView>(R.id.v_loader)
        )

        // Every userInfo emission re-runs initToolbar before rendering, so the toolbar follows
        // whether the profile is the user's own.
        bind(vm.state.userInfo) {
            initToolbar(it.isMyProfile)
            profileBinder.render(it)
        }
        // The ShareButton is looked up once here, and its render method receives every
        // shareButtonState value.
        bind(
            vm.state.shareButtonState,
            requireView().findViewById<ShareButton>(R.id.v_share)::render
        )
    }

    /**
     * Only someone else's profile gets a toolbar, with a white back button that exits through the
     * view model; the user's own profile configures none.
     */
    private fun initToolbar(isMyProfile: Boolean) {
        if (!isMyProfile) {
            val config = ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
                backButtonColorId = R.color.white
                onClickNavigationListener = {
                    vm.exit()
                }
            }
            SkylexToolbar(config).apply()
        }
    }

    /**
     * Every handler here only forwards to the view model; decisions about what each tap does are
     * made there.
     */
    private fun initClickListeners() {
        val appBarLayout = requireView().findViewById<ProfileHeaderView>(R.id.app_bar)
        appBarLayout.apply {
            onCallClick = {
                vm.onCall()
            }
            onVideoCallClick = {
                vm.onVideoCall()
            }
            onChatClick = {
                vm.onChat()
            }
            onEditClick = {
                vm.onEditProfile()
            }
            onLogoutClick = {
                vm.onLogoutClicked()
            }
        }
        val vShare = requireView().findViewById<ShareButton>(R.id.v_share)
        vShare.apply {
            onShareClicked = {
                vm.onShareProfile()
            }
        }

        // Adds more callbacks to the same header view configured above, so the earlier ones are
        // kept.
        appBarLayout.apply {
            onShareAppClick = {
                vm.onShareAppClick()
            }
            onAboutClick = {
                vm.onAboutClick()
            }
        }

        // Each EditFieldsGroupView holds its own btn_edit ImageButton, so the listener is set on
        // the inner button and not on the group.
        requireView().findViewById<EditFieldsGroupView>(R.id.efg_about)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditGeneralFields()
            }

        requireView().findViewById<EditFieldsGroupView>(R.id.efg_career)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditCareer()
            }
        requireView().findViewById<EditFieldsGroupView>(R.id.efg_education)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditEducation()
            }
        requireView().findViewById<EditFieldsGroupView>(R.id.efg_contacts)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditContactsFields()
            }
        requireView().findViewById<EditFieldsGroupView>(R.id.efg_publications)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditPublications()
            }
        requireView().findViewById<EditFieldsGroupView>(R.id.efg_social)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditSocial()
            }
        requireView().findViewById<SloganView>(R.id.efg_slogan)
            .findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
                vm.onEditSlogan()
            }
        // The slogan editor opens from both the inner edit button and a tap anywhere on the
        // SloganView.
        requireView().findViewById<SloganView>(R.id.efg_slogan).setOnClickListener {
            vm.onEditSlogan()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_location).setOnClickListener {
            vm.onUserLocationClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_address).setOnClickListener {
            vm.onOfficeAddressClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_office_phone).setOnClickListener {
            vm.onOfficePhoneClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_email).setOnClickListener {
            vm.onEmailClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_website).setOnClickListener {
            vm.onSiteClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_facebook).setOnClickListener {
            vm.onFacebookClick()
        }

        requireView().findViewById<SimpleInfoPanelView>(R.id.sim_linked_in).setOnClickListener {
            vm.onLinkedInClick()
        }

        // The binder passes along the tapped item, and it goes to the view model unchanged.
        profileBinder.photoClickAction = {
            vm.onPhotoClicked(it)
        }

        profileBinder.publicationClickAction = {
            vm.onPublicationClick(it)
        }

        profileBinder.previewClickAction = {
            vm.onPreviewClick()
        }

        requireView().findViewById<ProfileHeaderView>(R.id.app_bar).apply {
            onPhotoClick = {
                vm.onAvatarClick()
            }
        }

        // The preview close control leaves the screen the same way as the toolbar back button.
        requireView().findViewById<ConstraintLayout>(R.id.cl_preview_close).setOnClickListener {
            vm.exit()
        }
    }

    /**
     * Maps the editor result type to one view model update. None and UserGeneralFields change
     * nothing on this lawyer screen, and LawyerAddPhotoData starts a photo upload instead of a
     * field update.
     */
    private fun onResultEditFields(result: Bundle) {
        when (val editFieldsResult = BaseProfileEditorFragment.extractResult(result)) {
            is EditUserFieldsInfo.None -> Unit
            is EditUserFieldsInfo.UserGeneralFields -> {}
            is EditUserFieldsInfo.LawyerGeneralFields -> vm.updateGeneralFields(editFieldsResult)
            is EditUserFieldsInfo.LawyerCareer -> vm.updateCareer(editFieldsResult)
            is EditUserFieldsInfo.LawyerEducation -> vm.updateEducation(editFieldsResult)
            is EditUserFieldsInfo.LawyerContactsFields -> vm.updateContactsFields(editFieldsResult)
            is EditUserFieldsInfo.LawyerPublications -> vm.updatePublications(editFieldsResult)
            is EditUserFieldsInfo.LawyerSocial -> vm.updateSocial(editFieldsResult)
            is EditUserFieldsInfo.LawyerSlogan -> vm.updateSlogan(editFieldsResult)
            is EditUserFieldsInfo.LawyerAddPhotoData -> vm.uploadUserPhoto(editFieldsResult)
        }
    }

    /**
     * Only FileSelected reaches the view model, with its file; None and FileDeleted are ignored.
     */
    private fun onResultSelectPhoto(result: Bundle) {
        when (
            val selectFileResult =
                SelectFileTypeDialog.extractResult(result)
        ) {
            is SelectFileResult.None -> Unit
            is SelectFileResult.FileSelected -> vm.onPhotoSelected(selectFileResult.file)
            is SelectFileResult.FileDeleted -> Unit
        }
    }
}
