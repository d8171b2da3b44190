/*
 * Shows the step of creating a group chat where the user enters a chat name and picks an avatar
 * for members chosen earlier. The member list travels in the fragment arguments and is handed to
 * FillGroupChatInfoVm as a Koin parameter. From then on the view model's state drives the screen:
 * the loader, the member list rendered through EasyAdapter and PickChatMembersController, and the
 * avatar image. User actions go back to the view model: avatar taps, the next button with the
 * typed name, toolbar back, and results from the avatar file dialog.
 */
package com.prilebex.skylex_app.features.create_group_chat.fill_group_chat_info

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.loading.LoadingPlaceholder
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.glide.RoundedCornersType
import com.prilebex.skylex_app.base.utils.glide.loadFile
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.chat_rooms.controller.ChatRoomsDividerDecorator
import com.prilebex.skylex_app.features.create_group_chat.pick_members.controller.PickChatMembersController
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import kotlinx.android.synthetic.main.fragment_fill_group_chat_info.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter

class FillGroupChatInfoFragment : BaseFlowFragment<FillGroupChatInfoState>(R.layout.fragment_fill_group_chat_info) {

    companion object {
        const val TAG = "FillGroupChatInfoFragment"
        const val FILL_GROUP_CHAT_INFO_NAVIGATOR = "fill_group_chat_info_navigator"
        private const val ARG_MEMBERS = "arg_members"
        const val REQUEST_SELECT_AVATAR = "request_select_avatar"

        /**
         * Stores the members as an array under ARG_MEMBERS, which the vm delegate reads back with
         * getParcelableArray.
         */
        fun getInstance(members: List<ChatMemberInfo>) : FillGroupChatInfoFragment {
            return FillGroupChatInfoFragment().apply { arguments = bundleOf(ARG_MEMBERS to members.toTypedArray()) }
        }
    }

    private val vm by viewModel<FillGroupChatInfoVm> {
        @Suppress("UNCHECKED_CAST")
        val members = requireArguments().getParcelableArray(ARG_MEMBERS)?.let { it.toList() as List<ChatMemberInfo> } ?: emptyList()
        parametersOf(members)
    }
    override val containerId: Int = 0
    override val navigatorKey: String = FILL_GROUP_CHAT_INFO_NAVIGATOR
    /**
     * The getter reads the synthetic view on each access, so it is valid only while the view
     * exists.
     */
    override val loadingPlaceholder: LoadingPlaceholder? get() = v_loader

    private val easyAdapter = EasyAdapter()
    private val membersController = PickChatMembersController()

    /**
     * Listeners and the recycler are set up before bindProperties, so the adapter and controller
     * are ready when state values start arriving.
     */
    override fun afterCreate(savedInstanceState: Bundle?, recreated: Boolean) {
        initToolbar()
        initInsetsListener()
        initListeners()
        initRecycler()
        bindProperties()
    }

    override fun onDestroyView() {
        v_root.clearInsetsListener()
        // easyAdapter is a fragment field and outlives the view, so it is detached here to keep it
        // from holding the destroyed RecyclerView.
        recycler.adapter = null
        super.onDestroyView()
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            // Only the avatar request key is handled; any other dialog result, such as a cancel,
            // is ignored.
            REQUEST_SELECT_AVATAR -> when (val dialogResult = SelectFileTypeDialog.extractResult(result)) {
                is SelectFileResult.FileDeleted -> vm.onFileDeleted()
                is SelectFileResult.FileSelected -> vm.onFileSelected(dialogResult.file)
                else -> {
                }
            }
        }
    }

    private fun bindProperties() {
        bindLoader(vm.state.loadingState, v_loader)
        bindAdapter(vm.state.members, easyAdapter, membersController)
        bind(vm.state.avatarPath) {
            // An empty path means there is no avatar yet, so the add-photo icon invites the user
            // to pick one; otherwise the file is loaded as a circle, with the group placeholder
            // shown if loading fails.
            if (it.isEmpty()) {
                iv_chat_avatar.setImageResource(R.drawable.ic_add_photo)
            } else {
                iv_chat_avatar.loadFile(it) {
                    errorImage = R.drawable.ic_group_placeholder
                    roundedCorners = RoundedCornersType.Circle
                }
            }
        }
    }

    private fun initToolbar() {
        SkylexToolbar(ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            title(R.string.chat_room_create_title)
            backButtonColorId = R.color.white
            // Back navigation goes through the view model rather than a plain pop, so the vm
            // decides where to exit.
            onClickNavigationListener = { vm.exit() }
            elevate()
        }).apply()
    }

    private fun initInsetsListener() {
        v_root.doOnApplyWindowInsets { view, insets ->
            val navigationViewContentPadding = insets.systemWindowInsetBottom
            val statusBarContentPadding = insets.systemWindowInsetTop
            // Left and right padding are kept, and only the top and bottom come from the status
            // bar and navigation bar.
            view.setPadding(view.paddingLeft, statusBarContentPadding, view.paddingRight, navigationViewContentPadding)
            // top and bottom insets are consumed by the padding above
            return@doOnApplyWindowInsets insets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun initListeners() {
        iv_chat_avatar.setOnClickListener { vm.onEditAvatar() }
        // The name is read at click time, so the text sent to createGroupChat is what the field
        // holds at that moment.
        btn_next.setOnClickListener {
            hideKeyboard()
            vm.createGroupChat(et_name.text.toString())
        }
        et_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(t: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(t: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                // Whitespace-only names leave the button disabled; the state changes only after an
                // edit, not on the initial layout.
                btn_next.isEnabled = editable.isNullOrBlank().not()
            }
        })
        // Together with the raw text input type, this makes the keyboard show a Done action for
        // the name field.
        et_name.imeOptions = EditorInfo.IME_ACTION_DONE
        et_name.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Subscribes to the avatar request key so the dialog's results reach onFragmentResult.
        registerFragmentResult(REQUEST_SELECT_AVATAR)
    }

    private fun initRecycler() {
        easyAdapter.isFirstInvisibleItemEnabled = false
        recycler.apply {
            val context = requireContext()
            layoutManager = LinearLayoutManager(context)
            // Turns off item animations, so member list updates are redrawn without change
            // animations.
            itemAnimator = null
            adapter = easyAdapter
            addItemDecoration(ChatRoomsDividerDecorator(context))
        }
    }
}
