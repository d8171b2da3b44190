/*
 * Shows a chat room's info screen: a header with the room's name, avatar and a group or support
 * title, above a list of the room's members. The room comes in through the fragment arguments and
 * is handed to the view model when it is created. The view model's state properties drive the
 * adapter, the loader and the header through bind calls. Member clicks and toolbar back presses go
 * back to the view model.
 */
package com.prilebex.skylex_app.features.group_chat_info

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.domain.chat_room.ChatRoom
import com.prilebex.domain.chat_room.RoomType
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsDividerDecorator
import com.prilebex.skylex_app.features.group_chat_info.controller.ChatMembersController
import kotlinx.android.synthetic.main.fragment_group_chat_info.*
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter

class GroupChatInfoFragment : BaseFragment<GroupChatInfoState>(R.layout.fragment_group_chat_info) {

    /**
     * Resolved through Koin with the room from the arguments; the !! throws if the fragment was
     * built without getInstance. NONE mode skips lazy synchronization.
     */
    private val vm: GroupChatInfoVm by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<GroupChatInfoVm> { parametersOf(this.requireArguments().getParcelable<ChatRoom>(ARG_ROOM)!!) }
    }

    private val easyAdapter = EasyAdapter()
    private val membersController = ChatMembersController(this::onMemberClick)

    override val statusBarColor: Int = R.color.black_10

    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        // Skips the first load when recreated is set, so the view model's loading is not repeated.
        if (!recreated) vm.onFirstLoad()
        bindProperties()
        initToolbar()
        initInsetsListener()
        initRecycler()
    }

    override fun onDestroyView() {
        v_root.clearInsetsListener()
        // Detaching the adapter lets the old view be released, because easyAdapter is a fragment
        // field that outlives the view.
        rv_members.adapter = null
        super.onDestroyView()
    }

    private fun bindProperties() {
        bindAdapter(vm.state.members, easyAdapter, membersController)

        bindLoader(vm.state.loadingState, v_loader)

        // Repopulates the header on each chatRoom value; RoomType.Group gets the group title, and
        // any other type gets the support title.
        bind(vm.state.chatRoom) { room ->
            app_bar.populate(
                userName = room.roomName,
                userRole = if (room.type is RoomType.Group) getString(R.string.group_chat_info_title) else getString(R.string.group_support_chat_info_title),
                avatar = room.roomAvatar,
                isSelfProfile = false,
                includeToolbarBackMargin = true,
                avatarPlaceholder = R.drawable.ic_group_info_placeholder
            )
            app_bar.hideActionButtons()
        }
    }

    private fun initToolbar() {
        val holder = ToolbarHolder.FragmentHolder(this)
        SkylexToolbar(ToolbarConfig(holder).apply {
            setBackButtonColorId(R.color.white)
            setOnClickNavigationListener {
                vm.exit()
            }
        }).apply()
    }

    private fun initInsetsListener() {
        // The top inset moves the avatar and the bottom inset pads the root. Both are then set to
        // zero in the insets passed on, so child views do not apply them again.
        v_root.doOnApplyWindowInsets { view, insets ->
            app_bar.updateAvatarTopMargin(insets.systemWindowInsetTop)
            view.updatePadding(bottom = insets.systemWindowInsetBottom)
            insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun initRecycler() {
        easyAdapter.setFirstInvisibleItemEnabled(false)
        rv_members.layoutManager = LinearLayoutManager(requireContext())
        // A null animator turns off item change animations when the member list updates.
        rv_members.itemAnimator = null
        rv_members.adapter = easyAdapter
        rv_members.addItemDecoration(ChatRoomsDividerDecorator(requireContext()))
    }

    private fun onMemberClick(memberId: String) {
        vm.onMemberClick(memberId)
    }

    companion object {

        /**
         * Also used by GroupChatInfoScreen as its screen key.
         */
        const val TAG = "GroupChatInfoFragment"

        private const val ARG_ROOM = "arg_room"

        /**
         * Stores the room in the arguments under ARG_ROOM, which the vm delegate reads back as a
         * Parcelable.
         */
        fun getInstance(room: ChatRoom): GroupChatInfoFragment {
            return GroupChatInfoFragment().apply {
                arguments = bundleOf(ARG_ROOM to room)
            }
        }
    }
}
