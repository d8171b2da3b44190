/*
 * Shows a create-chat screen: a RecyclerView lists the fixed chat-room actions first and the
 * contacts after them. On first creation the screen also asks for the contacts permission.
 * Permission results, action clicks, contact clicks and toolbar back navigation all go to
 * CreateChatVm. The fragment renders CreateChatState, binding a loader to loadingState and
 * rebuilding the adapter's items from actions plus contacts. afterCreate handles permissions
 * first, then sets up bindings, insets, recycler and toolbar, and onDestroyView undoes the insets
 * listener and adapter attachment.
 */
package com.prilebex.skylex_app.features.create_chat

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.create_chat.controller.ContactsControllerProvider
import com.prilebex.skylex_app.features.create_chat.controller.ContactsDividerDecorator
import com.prilebex.skylex_app.features.create_chat.controller.CreateChatActionController
import com.prilebex.skylex_app.features.create_chat.data.CreateChatRoomAction
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import kotlinx.android.synthetic.main.fragment_create_chat.*
import org.koin.android.viewmodel.ext.android.viewModel
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

class CreateChatFragment : BaseFragment<CreateChatState>(R.layout.fragment_create_chat) {

    private val vm: CreateChatVm by viewModel()
    /**
     * The adapter lives as long as the fragment, not the view, so it is detached in onDestroyView.
     */
    private val easyAdapter = EasyAdapter()

    private val createChatActionController = CreateChatActionController(::onActionClicked)
    private val contactsControllerProvider = ContactsControllerProvider(::onContactClick)

    /**
     * Registered at construction because the activity result API requires registration before the
     * fragment is created.
     */
    private val contactsPermissionResult =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            when (isGranted) {
                true -> vm.onPermissionsGranted()
                false -> vm.onPermissionsNotGranted()
            }
        }

    override fun afterCreate(savedInstanceState: Bundle?, isAfterRecreation: Boolean) {
        // After recreation the view model already went through the permission flow, so only the
        // view setup below runs again.
        if (!isAfterRecreation) {
            if (PermissionsHelper.hasContactsPermissions(this)) {
                vm.onPermissionsGranted()
            } else {
                // When permission is missing, onFirstLoad runs before the system dialog, and the
                // result callback above reports the user's choice.
                vm.onFirstLoad()
                requestPermissions()
            }
        }
        bindProperties()
        initInsetsListener()
        initRecycler()
        initToolbar()
    }

    override fun onDestroyView() {
        v_root.clearInsetsListener()
        // Clearing the adapter stops the fragment-scoped EasyAdapter from keeping the destroyed
        // RecyclerView alive.
        recycler.adapter = null
        super.onDestroyView()
    }

    private fun requestPermissions()  {
        contactsPermissionResult.launch(android.Manifest.permission.READ_CONTACTS)
    }

    private fun bindProperties() {
        bindLoader(vm.state.loadingState, v_loader)

        // Each time the callback gets a new contact list, it replaces all items, and the two
        // actions from the state always come first.
        bind(vm.state.contacts) {
            easyAdapter.setItems(
                ItemList.create()
                    .addAll(vm.state.actions, createChatActionController)
                    .addAll(it, contactsControllerProvider)
            )
        }
    }

    private fun initInsetsListener() {
        v_root.doOnApplyWindowInsets { view, windowInsets ->
            val navigationBarsSize = windowInsets.systemWindowInsetBottom
            val statusBarSize = windowInsets.systemWindowInsetTop
            // The padding keeps content clear of the status and navigation bars.
            view.updatePadding(bottom = navigationBarsSize, top = statusBarSize)
            // top and bottom insets are consumed by the padding above
            windowInsets.updateSystemWindowInsets(top = 0, bottom = 0)
        }
    }

    private fun initRecycler() {
        easyAdapter.setFirstInvisibleItemEnabled(false)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Without an animator, replacing the whole list does not animate each change.
        recycler.itemAnimator = null
        recycler.adapter = easyAdapter
        recycler.addItemDecoration(ContactsDividerDecorator(requireContext()))
    }

    private fun initToolbar() {
        // The config is built first, then wrapped in SkylexToolbar and applied; the back button
        // asks the view model to exit.
        ToolbarConfig(ToolbarHolder.FragmentHolder(this))
            .apply {
                title(R.string.create_chat_title)
                backButtonColorId = R.color.white
                onClickNavigationListener = { vm.exit() }
                elevate()
            }
            .let(::SkylexToolbar)
            .apply()
    }

    /**
     * Function reference passed to CreateChatActionController, so item clicks reach the view
     * model.
     */
    private fun onActionClicked(action: CreateChatRoomAction) {
        vm.onActionClicked(action)
    }

    private fun onContactClick(datalistId: String) {
        vm.onContactClick(datalistId)
    }

    companion object {
        /**
         * CreateChatScreen also uses this as its navigation screen key.
         */
        const val TAG = "CreateChatFragment"
    }
}
