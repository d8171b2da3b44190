/*
 * Shows a user's profile, either the current user's own or someone else's, by binding view-model
 * state to views and sending every click to the view model. afterCreate registers two
 * fragment-result keys, wires the listeners, binds state, installs the root insets listener and
 * only then starts the first load. Results from the log-out confirmation and the field editor come
 * back through onFragmentResult and are routed to the view model. Window insets reach the screen
 * either through the root listener or through consumeInsets, and both move the app bar avatar by
 * the top inset and zero it.
 */
package com.prilebex.skylex_app.features.user_profile

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.prilebex.domain.user.FullUserInfo
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.loading.LoadingPlaceholder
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
import kotlinx.android.synthetic.main.fragment_user_profile.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class UserProfileFragment : BaseFlowFragment<UserProfileState>(R.layout.fragment_user_profile), InsetsConsumer {

    companion object {
        /**
         * The launch mode is stored in arguments, which the vm delegate below reads back; a
         * fragment built with the plain constructor has no arguments, so the view model then
         * receives a null parameter.
         */
        fun getInstance(launchMode: UserProfileLaunchMode): UserProfileFragment = UserProfileFragment().apply {
            arguments = bundleOf(
                ARG_LAUNCH_MODE to launchMode
            )
        }

        private const val ARG_LAUNCH_MODE = "arg_launch_mode"
        const val USER_PROFILE_NAVIGATOR = "user_profile_navigator"
        const val TAG = "UserProfileFragment"
    }

    /**
     * Koin creates the view model lazily on first access and passes the launch mode from arguments
     * as its parameter, read only as a Parcelable rather than its concrete type.
     */
    private val vm: UserProfileVm by viewModel {
        parametersOf(
            arguments?.getParcelable<Parcelable>(ARG_LAUNCH_MODE)
        )
    }

    override val navigatorKey: String = USER_PROFILE_NAVIGATOR
    override val containerId: Int = 0
    override val statusBarColor: Int = R.color.black_10

    override val loadingPlaceholder: LoadingPlaceholder
        get() = v_loader

    /**
     * Listeners and bindings are set up before vm.onFirstLoad, so they are already in place when
     * the first load starts.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // These keys must match the string cases in onFragmentResult; a result under any other key
        // falls through the when and is ignored.
        registerFragmentResult("request_log_out")
        registerFragmentResult("request_edit_profile_fields")

        initClickListeners()
        bindProperties()
        initInsetsListener()

        vm.onFirstLoad()
    }

    /**
     * The listener is cleared before super.onDestroyView, while v_root still refers to this
     * fragment's view.
     */
    override fun onDestroyView() {
        v_root.clearInsetsListener()
        super.onDestroyView()
    }

    /**
     * onShow only restores the status bar color and does not reinstall the root listener, so once
     * hidden, this screen gets insets only through consumeInsets.
     */
    override fun onHide() {
        v_root.clearInsetsListener()
    }

    override fun onShow() {
        setStatusBarColor(statusBarColor)
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            "request_log_out" -> vm.onLogOutConfirmed()
            "request_edit_profile_fields" -> onResultEditGeneralFields(result)
        }
    }

    /**
     * Removing the root listener first keeps the two inset paths from both acting. Unlike that
     * listener, this path leaves the bottom inset in place and does not change the root padding.
     */
    override fun consumeInsets(
        insets: WindowInsetsCompat,
        bottomInsetsType: BottomInsetsType
    ): WindowInsetsCompat {
        v_root.clearInsetsListener()

        app_bar.updateAvatarTopMargin(insets.systemWindowInsetTop)

        // consume the top inset
        return insets.updateSystemWindowInsets(top = 0)
    }

    /**
     * The root gets bottom padding equal to the bottom inset, and the avatar margin follows the
     * top inset. Both are zeroed before the insets pass on, so children do not apply them again.
     * For example, with top 24 and bottom 48, the avatar margin becomes 24, the root bottom
     * padding becomes 48, and children receive 0 for both.
     */
    private fun initInsetsListener() = v_root.doOnApplyWindowInsets { view, insets ->
        app_bar.updateAvatarTopMargin(insets.systemWindowInsetTop)

        val bottomInset = insets.systemWindowInsetBottom
        view.updatePadding(bottom = bottomInset)
        insets.updateSystemWindowInsets(top = 0, bottom = 0)
    }

    private fun bindProperties() {
        bindLoader(vm.state.loadingState, v_loader)
        // isMyProfile is bound twice, once for the toolbar and once for the about group, so each
        // reacts to the same flag on its own.
        bind(vm.state.isMyProfile) {
            initToolbar(it)
        }
        bind(vm.state.isMyProfile) {
            renderHiddenFields(it)
        }
        bind(vm.state.userInfo) {
            renderUserInfo(it)
        }
        bind(vm.state.shareButtonState) {
            v_share.render(it)
        }
    }

    /**
     * info.first is the own-profile flag. The toolbar back margin is kept only for other users'
     * profiles, and isLawyer is always false here.
     */
    private fun renderUserInfo(info: Pair<Boolean, FullUserInfo>) {
        renderAbout(info.second.fullUserInfo.about)
        renderAddress(info.second.fullUserInfo.address)
        renderAdditionalPhone(info.second.fullUserInfo.additionalPhone)
        renderEmail(info.second.fullUserInfo.email)
        app_bar.populate(
            userName = info.second.userInfo.fullName,
            userRole = info.second.fullUserInfo.position,
            avatar = info.second.fullUserInfo.avatar.path,
            isSelfProfile = info.first,
            includeToolbarBackMargin = !info.first,
            isLawyer = false
        )
    }

    /**
     * Only other users' profiles get this toolbar, with a white back button whose navigation click
     * calls vm.exit; for the own profile nothing is built.
     */
    private fun initToolbar(isMyProfile: Boolean) {
        if (!isMyProfile) {
            SkylexToolbar(
                ToolbarConfig(holder = ToolbarHolder.FragmentHolder(this)).apply {
                    backButtonColorId = R.color.white

                    onClickNavigationListener = {
                        vm.exit()
                    }
                }
            ).apply()
        }
    }

    private fun renderHiddenFields(isMyProfile: Boolean) {
        // The about editor group, and so its edit button, is visible only on the user's own
        // profile.
        efg_about.visibility = if (isMyProfile) View.VISIBLE else View.GONE
    }

    /**
     * The blank check trims first, so a value such as "  " hides the view, while non-blank text is
     * shown untrimmed. Address, phone and email below follow the same rule.
     */
    private fun renderAbout(about: String) {
        val hasDescription = about.trim().isNotEmpty()

        tv_about.visibility = if (hasDescription) View.VISIBLE else View.GONE
        if (hasDescription) tv_about.populate(about)
    }

    private fun renderAddress(address: String) {
        val hasAddress = address.trim().isNotEmpty()

        sim_address.visibility = if (hasAddress) View.VISIBLE else View.GONE
        if (hasAddress) sim_address.setDescription(address)
    }

    private fun renderAdditionalPhone(phone: String) {
        val hasPhone = phone.trim().isNotEmpty()

        sim_phone.visibility = if (hasPhone) View.VISIBLE else View.GONE
        if (hasPhone) sim_phone.setDescription(phone)
    }

    private fun renderEmail(email: String) {
        val hasEmail = email.trim().isNotEmpty()

        sim_email.visibility = if (hasEmail) View.VISIBLE else View.GONE
        if (hasEmail) sim_email.setDescription(email)
    }

    private fun initClickListeners() {
        app_bar.onCallClick = {
            vm.onCall()
        }
        app_bar.onVideoCallClick = {
            vm.onVideoCall()
        }
        app_bar.onChatClick = {
            vm.onChat()
        }
        app_bar.onEditClick = {
            vm.onEditProfile()
        }
        app_bar.onLogoutClick = {
            vm.onLogoutClicked()
        }
        app_bar.onShareAppClick = {
            vm.onShareAppClick()
        }
        app_bar.onAboutClick = {
            vm.onAboutClick()
        }
        sim_address.setOnClickListener {
            vm.onAddressClicked()
        }
        sim_phone.setOnClickListener {
            vm.onPhoneClicked()
        }
        sim_email.setOnClickListener {
            vm.onEmailClicked()
        }
        v_share.onShareClicked = {
            vm.onShareProfile()
        }

        // The edit button is found inside efg_about by R.id.btn_edit rather than directly through
        // the synthetic layout properties.
        efg_about.findViewById<ImageButton>(R.id.btn_edit).setOnClickListener {
            vm.onEditGeneralFields()
        }

        app_bar.onPhotoClick = {
            vm.onAvatarClick()
        }
    }

    /**
     * Only UserGeneralFields reaches the view model. Every lawyer-specific variant and None is
     * listed with an empty branch, so those results are dropped.
     */
    private fun onResultEditGeneralFields(result: Bundle) {
        when (val fields = BaseProfileEditorFragment.extractResult(result)) {
            is EditUserFieldsInfo.UserGeneralFields -> vm.updateGeneralFields(fields)
            is EditUserFieldsInfo.LawyerSlogan -> {}
            is EditUserFieldsInfo.LawyerEducation -> {}
            is EditUserFieldsInfo.LawyerCareer -> {}
            is EditUserFieldsInfo.LawyerGeneralFields -> {}
            is EditUserFieldsInfo.LawyerAddPhotoData -> {}
            is EditUserFieldsInfo.LawyerContactsFields -> {}
            is EditUserFieldsInfo.LawyerSocial -> {}
            is EditUserFieldsInfo.LawyerPublications -> {}
            is EditUserFieldsInfo.None -> {}
        }
    }
}
