/*
 * Shows a list of chat partners to pick for a new group chat. It binds the view model's state to a
 * recycler, a loader, the toolbar subtitle and the Next button. Row taps go through the controller
 * to the view model, which toggles the selection and republishes the members, the count and
 * whether Next is enabled; the fragment only reacts to those properties. Loading starts once per
 * fresh creation, while bindings, insets, listeners, the recycler and the toolbar are set up again
 * for every view.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindEnabled
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsDividerDecorator
import com.prilebex.skylex_app.features.create_group_chat.pick_members.controller.PickChatMembersController
import kotlinx.android.synthetic.main.fragment_pick_chat_members.*
import org.koin.android.viewmodel.ext.android.viewModel
import ru.surfstudio.android.easyadapter.EasyAdapter

class PickChatMembersFragment : BaseFragment<PickChatMembersState>(R.layout.fragment_pick_chat_members) {

    companion object {
        const val TAG = "PickChatMembersFragment"
    }

    /**
     * Obtained from Koin, which provides it through pickChatMembersModule.
     */
    private val vm: PickChatMembersVm by viewModel()

    private val easyAdapter = EasyAdapter()
    /**
     * Belongs to the fragment rather than the view, and passes the tapped member's user id back
     * through onMemberSelected.
     */
    private val membersController = PickChatMembersController(::onMemberSelected)

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // Only a fresh creation starts loading; a recreated fragment relies on the state the
        // retained view model already holds.
        if (!recreated) {
            vm.onFirstLoad()
        }
        bindProperties()
        initInsetsListener()
        initListeners()
        initRecycler()
        initToolbar()
    }

    override fun onDestroyView() {
        clearInsetsListener(v_root)
        // The adapter lives as long as the fragment, so detaching it here keeps it from holding on
        // to a recycler whose view is being destroyed.
        rv_members.adapter = null
        super.onDestroyView()
    }

    private fun bindProperties() {
        bindAdapter(vm.state.members, easyAdapter, membersController)
        bindLoader(vm.state.loadingState, v_loader)
        // Rebuilds the subtitle from the latest count; for example, 3 selected members format
        // chat_room_create_subtitle with 3.
        bind(vm.state.selectedMembersCount) {
            val holder: ToolbarHolder = ToolbarHolder.FragmentHolder(this)
            val toolbar = holder.findToolbar(ToolbarConfig.DEFAULT_TOOLBAR_ID)
            // The subtitle is only refreshed when the toolbar is already on screen
            if (toolbar != null) {
                // Reuses a config kept in the toolbar's tag when one is there, and otherwise
                // builds a fresh one.
                val config = toolbar.tag as? ToolbarConfig ?: ToolbarConfig(holder)
                config.subtitle(getString(R.string.chat_room_create_subtitle, it))
                SkylexToolbar(config).apply()
            } else {
                SkylexToolbar(ToolbarConfig(holder))
            }
        }
        bindEnabled(vm.state.canGoNext, btn_next)
    }

    private fun initInsetsListener() {
        v_root.doOnApplyWindowInsets { view, insets ->
            view.setPadding(
                view.paddingLeft,
                insets.systemWindowInsetTop,
                view.paddingRight,
                insets.systemWindowInsetBottom
            )
            // Top and bottom insets are used up here as padding and passed on as zero, so child
            // views don't pad for them again.
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun initListeners() {
        btn_next.setOnClickListener { vm.openFillChatInfoScreen() }
    }

    private fun initRecycler() {
        easyAdapter.setFirstInvisibleItemEnabled(false)
        rv_members.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = null
            adapter = easyAdapter
            addItemDecoration(ChatRoomsDividerDecorator(requireContext()))
        }
    }

    private fun initToolbar() {
        val config = ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            title(R.string.chat_room_create_title)
            // Starts at zero selected members until the count binding updates it.
            subtitle(getString(R.string.chat_room_create_subtitle, 0))
            setBackButtonColorId(R.color.white)
            // The navigation click exits through the view model rather than popping the fragment
            // itself.
            setOnClickNavigationListener { vm.exit() }
            elevate()
        }
        SkylexToolbar(config).apply()
    }

    private fun onMemberSelected(userId: String) {
        vm.onMemberSelected(userId)
    }
}
