package com.prilebex.skylex_app.features.main_flow

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.insets.BottomInsetsType
import com.prilebex.skylex_app.base.insets.InsetsConsumer
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.rememberBottomInsetsType
import com.prilebex.skylex_app.base.utils.ext.requestApplyInsetsWhenAttached
import com.prilebex.skylex_app.base.utils.ext.setStatusBarColor
import com.prilebex.skylex_app.base.utils.ext.setVisible
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.vm.BaseViewEvent
import com.prilebex.skylex_app.features.main_flow.menu.BottomMenuProvider
import org.koin.android.ext.android.inject
import org.koin.android.scope.currentScope
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MainFlowFragment : BaseFlowFragment<MainFlowState>(R.layout.fragment_main_flow) {

    companion object {
        const val MAIN_FLOW_NAVIGATOR = "main_flow_navigator"

        const val TAG = "MainFlowFragment"
    }

    private val vm by viewModel<MainFlowVm> { parametersOf(currentScope.id) }
    private val bottomMenuProvider by inject<BottomMenuProvider>()

    override val containerId: Int = R.id.f_main_flow_content
    override val navigatorKey: String = MAIN_FLOW_NAVIGATOR

    // Hides the bottom navigation while the keyboard is shown and brings it back afterwards
    private val globalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            val root = view ?: return@OnGlobalLayoutListener
            val rootInsets = ViewCompat.getRootWindowInsets(root) ?: return@OnGlobalLayoutListener
            val keyboardVisible = rootInsets.isVisible(WindowInsetsCompat.Type.ime())

            when {
                keyboardVisible -> {
                    val bottomNavigation: BottomNavigationView = root.findViewById(R.id.v_bottom_navigation)
                    bottomNavigation.setVisible(false)
                }

                else -> {
                    showBottomNavBarWithDelay()
                }
            }
        }
    }

    private fun showBottomNavBarWithDelay() {
        view?.removeCallbacks(::showBottomNavBar)
        view?.postDelayed(::showBottomNavBar, 50L)
    }

    private fun showBottomNavBar() {
        val navigation = view?.findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
        if (navigation != null && navigation.visibility != View.VISIBLE) {
            navigation.startAnimation(createSlideUpAnimation())
            navigation.setVisible(true)
        }
    }

    private fun createSlideUpAnimation(): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f,
            Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 100L
        }
    }

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        subscribeToVmEvent(vm, ::onNewEvent)
        bindProperties()
        initInsetsListener()

        initBottomMenu(
            openDefaultScreen = recreated.not() && vm.openInitialScreen(),
        )

        requireView().findViewById<ConstraintLayout>(R.id.v_root).viewTreeObserver
            .addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDestroyView() {
        requireView().findViewById<ConstraintLayout>(R.id.v_root).viewTreeObserver
            .removeOnGlobalLayoutListener(globalLayoutListener)
        requireView().findViewById<ConstraintLayout>(R.id.v_root).clearInsetsListener()

        super.onDestroyView()
    }

    override fun onNewEvent(event: BaseViewEvent) {
        when (event) {
            is MainFlowViewEvent.SelectSearch -> {
                requireView().findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
                    .selectedItemId = R.id.action_search
            }

            is MainFlowViewEvent.SelectSupportTab -> {
                requireView().findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
                    .selectedItemId = R.id.action_support
            }

            is MainFlowViewEvent.SelectChatsTab -> {
                requireView().findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
                    .selectedItemId = R.id.action_chats
            }

            is MainFlowViewEvent.SelectProfileTab -> {
                requireView().findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
                    .selectedItemId = R.id.action_profile
            }
        }
    }

    private fun bindProperties() {
        bind(vm.state.unreadMessagesCount) { unreadCount ->
            val badge = requireView().findViewById<BottomNavigationView>(R.id.v_bottom_navigation)
                .getOrCreateBadge(R.id.action_chats)
            if (unreadCount == 0) {
                badge.clearNumber()
                badge.setVisible(false)
            } else {
                badge.setVisible(true)
                badge.number = unreadCount
            }
        }
    }

    private fun initBottomMenu(openDefaultScreen: Boolean) {
        val bottomNavigation: BottomNavigationView =
            requireView().findViewById(R.id.v_bottom_navigation)
        bottomNavigation.menu.clear()
        if (openDefaultScreen) {
            bottomNavigation.menu.add(0, R.id.action_chats, 0, R.string.main_flow_menu_chats)
                .setIcon(R.drawable.ic_menu_chats)
            bottomNavigation.menu.add(0, R.id.action_support, 0, R.string.main_flow_menu_support)
                .setIcon(R.drawable.ic_menu_support)
            bottomNavigation.menu.add(0, R.id.action_profile, 0, R.string.main_flow_menu_profile)
                .setIcon(R.drawable.ic_menu_profile)
        } else {
            bottomNavigation.inflateMenu(bottomMenuProvider.provideBottomMenuId())
        }
        bottomNavigation.setOnNavigationItemSelectedListener {
            bottomNavigation.hideKeyboard()

            when (it.itemId) {
                R.id.action_search -> {
                    vm.openSearch()
                }

                R.id.action_chats -> {
                    vm.openChats()
                }

                R.id.action_support -> {
                    vm.openSupport()
                }

                R.id.action_profile -> {
                    vm.openProfile()
                }
            }
            if (it.itemId != R.id.action_profile)
                setStatusBarColor(statusBarColor)

            requireView().findViewById<ConstraintLayout>(R.id.v_root).requestApplyInsetsWhenAttached()

            true
        }
    }

    // Lets the visible screen consume the insets before they are applied as padding of the root
    private fun initInsetsListener() {
        val root = requireView().findViewById<ConstraintLayout>(R.id.v_root)
        root.doOnApplyWindowInsets { view, insets ->
            val activeFragment = requireActivity().supportFragmentManager.fragments.firstOrNull { fragment ->
                fragment.isVisible && fragment is InsetsConsumer
            } ?: childFragmentManager.fragments.firstOrNull {
                it.isVisible
            }

            view.rememberBottomInsetsType(insets)

            val currentInsets = if (activeFragment is InsetsConsumer) {
                activeFragment.consumeInsets(
                    insets,
                    bottomInsetsType = view.tag as BottomInsetsType
                )
            } else insets

            val top = currentInsets.systemWindowInsetTop
            val bottom = currentInsets.systemWindowInsetBottom

            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
            currentInsets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }
}
