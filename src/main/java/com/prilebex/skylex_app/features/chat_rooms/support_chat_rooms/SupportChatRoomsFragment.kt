/*
 * Shows the support chat rooms as a list. afterCreate sets up the toolbar, the RecyclerView with
 * its EasyAdapter and the window-inset handling, then binds the view model's loading state and
 * chat list to the views. A click on a row goes through GroupChatRoomController to
 * onChatRoomClicked, which hands the room to the view model, and the toolbar's back button calls
 * vm.exit(). onDestroyView removes the insets listener and detaches the adapter before the base
 * teardown, because easyAdapter and controller are fields of the fragment and can outlive its
 * view.
 */
package com.prilebex.skylex_app.features.chat_rooms.support_chat_rooms

import android.os.Bundle
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsDividerDecorator
import com.prilebex.skylex_app.features.chat_rooms.controller.GroupChatRoomController
import kotlinx.android.synthetic.main.fragment_support_chat_rooms.*
import org.koin.android.viewmodel.ext.android.viewModel
import ru.surfstudio.android.easyadapter.EasyAdapter

class SupportChatRoomsFragment :
    BaseFragment<SupportChatRoomsState>(R.layout.fragment_support_chat_rooms) {

    companion object {
        const val TAG = "SupportChatRoomsFragment"
    }

    private val vm by viewModel<SupportChatRoomsVm>()

    private val easyAdapter = EasyAdapter()
    private val controller = GroupChatRoomController(::onChatRoomClicked)

    override fun afterCreate(savedInstanceState: Bundle?, isAfterRotation: Boolean) {
        initToolbar()
        initRecycler()
        initListeners()
        // Binding runs last, once the recycler already has its layout manager and adapter.
        bindProperties()
    }

    override fun onDestroyView() {
        v_root.clearInsetsListener()
        // Detaching the adapter breaks the link between the destroyed list and the easyAdapter
        // field, which the fragment keeps across view recreations.
        rv_chats.adapter = null
        super.onDestroyView()
    }

    private fun initToolbar() {
        SkylexToolbar(
            config = ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
                setBackButtonResourceId(R.drawable.ic_arrow_back)
                title(R.string.support_chats_title)
                elevate()
                setOnClickNavigationListener { vm.exit() }
            }
        ).apply()
    }

    private fun initRecycler() {
        easyAdapter.isFirstInvisibleItemEnabled = false
        rv_chats.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // With no item animator, list updates are applied without change animations.
            itemAnimator = null
            adapter = easyAdapter
            addItemDecoration(ChatRoomsDividerDecorator(requireContext()))
        }
    }

    private fun bindProperties() {
        bindLoader(vm.state.loadingState, v_loading)
        bindAdapter(vm.state.chatsList, easyAdapter, controller)
    }

    private fun initListeners() {
        // Bottom inset goes to the list, top inset to the root; both are consumed
        v_root.doOnApplyWindowInsets { view, windowInsets ->
            rv_chats.updatePadding(bottom = windowInsets.systemWindowInsetBottom)
            view.updatePadding(top = windowInsets.systemWindowInsetTop)
            windowInsets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    /**
     * Passed to the controller as a function reference, so every row click reaches the view model
     * through this method.
     */
    private fun onChatRoomClicked(chatRoom: ChatRoom) {
        vm.openChatRoom(chatRoom)
    }

}
