/*
 * Shows the user's chat rooms and passes every user action on them to ChatRoomsVm, drawing the
 * list, loading indicator and empty view from the view model's state. afterCreate sets up the
 * toolbar, recycler and buttons, then registers for the delete-confirmation result, and binds
 * state last. Row taps, long presses and the support-chats entry arrive through the callbacks
 * handed to ChatRoomsControllerProvider. A confirmed deletion comes back as a fragment result and
 * is passed to the view model with the room id.
 */
package com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.base.utils.VibratorUtils
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindVisible
import com.prilebex.skylex_app.base.utils.ext.getColor
import com.prilebex.skylex_app.base.utils.ext.setSelectorTint
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsControllerProvider
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsDividerDecorator
import com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete.ConfirmDeleteChatRoomDialog
import com.prilebex.skylex_app.features.chat_rooms.dialog.confirm_delete.data.ConfirmDeleteChatRoomResult
import kotlinx.android.synthetic.main.fragment_chat_rooms.*
import org.koin.android.scope.lifecycleScope
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

class ChatRoomsFragment : BaseFlowFragment<ChatRoomsState>(R.layout.fragment_chat_rooms) {

    companion object {
        const val CHAT_ROOMS_NAVIGATOR = "chat_rooms_navigator"
        const val REQUEST_DELETE_CHAT_ROOM = "request_delete_chat_room"
        const val TAG = "ChatRoomsFragment"
    }

    override val navigatorKey: String = CHAT_ROOMS_NAVIGATOR
    override val containerId: Int = 0

    // The view model is bound to the parent fragment's Koin scope id (empty when there is none)
    private val vm: ChatRoomsVm by viewModel {
        parametersOf(parentFragment?.lifecycleScope?.id.orEmpty())
    }

    private val easyAdapter = EasyAdapter()
    /**
     * Built once with the fragment's own callbacks and reused on every list update, so each
     * rebuilt row reports clicks to the same handlers.
     */
    private val controllerProvider = ChatRoomsControllerProvider(
        this::onChatRoomClicked,
        this::onChatRoomLongClicked,
        this::onSupportChatsClicked
    )

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        btn_new_chat.setSelectorTint(
            getColor(R.color.white),
            getColor(R.color.white_50)
        )
        
        initToolbar()
        initRecycler()
        initListeners()

        // The key must be registered so that the confirm-delete dialog's result reaches
        // onFragmentResult.
        registerFragmentResult()
        // Runs after initRecycler because the chatsList handler reads the adapter's item count and
        // scrolls the recycler.
        bindProperties()
    }

    // Clear adapter
    override fun onDestroyView() {
        // easyAdapter is a fragment field and lives longer than the view, so the recycler is
        // detached from it before the view goes away.
        rv_chats.adapter = null
        super.onDestroyView()
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        // Results under any other key are ignored.
        when (key) {
            REQUEST_DELETE_CHAT_ROOM -> onResultDeleteChatRoom(result)
        }
    }

    private fun registerFragmentResult() {
        registerFragmentResult(REQUEST_DELETE_CHAT_ROOM)
    }

    private fun initToolbar() {
        SkylexToolbar(ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            hideBackButton()
            elevate()
        }).apply()
    }

    private fun bindProperties() = with(vm) {
        bind(state.loadingState) { loadingState ->
            v_loading.isVisible = loadingState is LoadingState.Loading
        }
        bind(state.chatsList) { chatsList ->
            var smoothScrollNeeded = false
            // Checked before setItems changes itemCount: jump to the top only if the list grew and
            // is already at the top; e.g. 5 rows shown at the top and 6 arrive gives a scroll to
            // 0, but a user scrolled further down stays put.
            if (easyAdapter.itemCount < chatsList.size && !rv_chats.canScrollVertically(-1)) {
                smoothScrollNeeded = true
            }
            easyAdapter.setItems(ItemList.create().addAll(chatsList, controllerProvider))
            if (smoothScrollNeeded) {
                rv_chats.scrollToPosition(0)
            }
        }
        bindVisible(state.isEmptyViewVisible, v_empty)
    }

    private fun initRecycler() {
        with(easyAdapter) {
            setFirstInvisibleItemEnabled(false)
        }
        rv_chats.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Change animations are turned off because every update replaces the whole item list.
            itemAnimator = null
            adapter = easyAdapter
            addItemDecoration(ChatRoomsDividerDecorator(requireContext()))
        }
    }

    private fun initListeners() {
        btn_support.setOnClickListener { vm.openSupportClicked() }
        btn_new_chat.setOnClickListener {
            vm.onNewChatClicked()
        }
    }

    private fun onChatRoomClicked(item: ChatRoom) {
        vm.openChatRoom(item)
    }

    private fun onChatRoomLongClicked(item: ChatRoom) {
        // A short weak vibration confirms the long press before the view model handles the delete
        // request.
        VibratorUtils.vibrateOnceWeak(context)
        vm.onDeleteChatRoom(item)
    }

    private fun onSupportChatsClicked() {
        vm.onOpenSupportChatsClicked()
    }

    private fun onResultDeleteChatRoom(result: Bundle) {
        // Only Delete triggers a deletion; Cancel and None leave everything as it is.
        when (val dialogResult = ConfirmDeleteChatRoomDialog.extractResult(result)) {
            is ConfirmDeleteChatRoomResult.Cancel -> Unit
            is ConfirmDeleteChatRoomResult.Delete ->
                vm.deleteChatRoomConfirmed(dialogResult.roomId)
            is ConfirmDeleteChatRoomResult.None -> Unit
        }
    }
}
