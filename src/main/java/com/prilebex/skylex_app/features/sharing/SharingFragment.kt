/*
 * Full-screen bottom sheet that lets the user pick chats from a three-column grid and send to
 * them. The SharingType from the arguments is handed to the Koin view model, whose state drives
 * the loader, empty text, send button label and grid, while chat taps go back to it through
 * onToggleChat. Sending first checks storage permission; if it is missing, it requests
 * WRITE_EXTERNAL_STORAGE and sends only when granted. Once the dialog is shown, its peek height
 * places the send button and loader, and a slide callback moves them and raises the toolbar
 * elevation as the sheet expands.
 */
package com.prilebex.skylex_app.features.sharing

import android.Manifest
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.prilebex.base.activity_contracts.ActivityPermissionsRequest
import com.prilebex.base.activity_contracts.ActivityPermissionsWithParamsContract
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.sharing.SharingType
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.dialog.FullScreenBottomSheetDialog
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindAdapter
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.properties.bindVisible
import com.prilebex.skylex_app.base.utils.ext.clearInsetsListener
import com.prilebex.skylex_app.base.utils.ext.doOnApplyWindowInsets
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.updateMargins
import com.prilebex.skylex_app.base.utils.ext.updateSystemWindowInsets
import com.prilebex.skylex_app.base.utils.toolbar.SkylexToolbar
import com.prilebex.skylex_app.base.utils.toolbar.TitleConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarConfig
import com.prilebex.skylex_app.base.utils.toolbar.ToolbarHolder
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import com.prilebex.skylex_app.features.sharing.controller.SelectableChatsController
import com.prilebex.skylex_app.features.sharing.utils.ButtonAnimator
import kotlinx.android.synthetic.main.fragment_sharing.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.surfstudio.android.easyadapter.EasyAdapter

class SharingFragment : FullScreenBottomSheetDialog(R.layout.fragment_sharing) {

    companion object {

        const val TAG = "SharingFragment"
        private const val ARG_QUERY = "arg_query"

        /**
         * Stores the mode under ARG_QUERY, where the vm delegate reads it back, so instances
         * should come from here or requireArguments will throw.
         */
        fun getInstance(mode: SharingType): SharingFragment {
            return SharingFragment().apply {
                arguments = bundleOf(ARG_QUERY to mode)
            }
        }
    }

    /**
     * Lazy lookup: the Parcelable argument is cast to SharingType and passed as the factory
     * parameter in sharingModule.
     */
    private val vm by viewModel<SharingVm> {
        parametersOf(requireArguments().getParcelable<Parcelable>(ARG_QUERY) as SharingType)
    }
    private val easyAdapter = EasyAdapter()
    /**
     * Chat taps arrive as ids and are forwarded to the view model to flip their selection.
     */
    private val controller = SelectableChatsController(::onChatClicked)
    private val buttonAnimator = ButtonAnimator()

    /**
     * Pixel values used for the margin and elevation math in onDialogShowed and the slide
     * callback.
     */
    private val buttonBottomMargin = 28.dpToPx
    private val toolbarElevation = 4.dpToPx
    private val toolbarHeight = 56.dpToPx

    /**
     * Registered as a field so it exists before the fragment starts, as the Activity Result API
     * requires; a denied request does nothing.
     */
    private val storagePermissionResult = registerForActivityResult(ActivityPermissionsWithParamsContract()) { result ->
        if (result.granted) vm.onSend()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initRecycler()
        initListeners()
        bindProperties()
        buttonAnimator.initButton(btn_send)
        hideKeyboard()
    }

    /**
     * Detaches the adapter and the insets listener before the view is torn down, so neither holds
     * on to the old view hierarchy.
     */
    override fun onDestroyView() {
        rv_chats.adapter = null
        v_root.clearInsetsListener()
        super.onDestroyView()
    }

    /**
     * Peek is half the dialog height: for height 2000 px, peek is 1000, the button sits 1000 +
     * 28dp above the bottom and the loader 1000 - 56dp.
     */
    override fun onDialogShowed(dialog: BottomSheetDialog, height: Int) {
        dialog.behavior.apply {
            peekHeight = (height * DEFAULT_PEEK_HEIGHT_FACTOR).toInt()
            btn_send.updateMargins(
                bottom = peekHeight + buttonBottomMargin
            )
            addBottomSheetCallback(createBottomSheetCallback(peekHeight))
        }
        v_loader.updateMargins(
            bottom = dialog.behavior.peekHeight - toolbarHeight
        )
    }

    private fun initListeners() {
        // Moves the bottom system inset into root padding and passes on insets with bottom set to
        // zero, so it is applied only once.
        v_root.doOnApplyWindowInsets { _, insets ->
            v_root.setPadding(
                v_root.paddingLeft,
                v_root.paddingTop,
                v_root.paddingRight,
                insets.systemWindowInsetBottom
            )
            insets.updateSystemWindowInsets(bottom = 0)
        }
        btn_send.setOnClickListener {
            // With permission already granted it sends at once, otherwise the result callback
            // sends after approval.
            if (PermissionsHelper.hasStoragePermissions(this)) {
                vm.onSend()
            } else {
                storagePermissionResult.launch(
                    ActivityPermissionsRequest(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        bundleOf()
                    )
                )
            }
        }
    }

    private fun bindProperties() {
        vm.state.apply {
            bindLoader(loadingState,v_loader)
            bindVisible(isEmptyViewVisible, tv_empty)
            // Label shows the count; the button is shown only when at least one chat is selected.
            bind(selectedChatsCount) { selectedCount ->
                btn_send.text = getString(R.string.sharing_send, selectedCount)
                buttonAnimator.showButton(btn_send, selectedCount > 0)
            }
            bindAdapter(chats, easyAdapter, controller)
        }
    }

    private fun initRecycler() {
        easyAdapter.isFirstInvisibleItemEnabled = false
        rv_chats.layoutManager = GridLayoutManager(requireContext(), DEFAULT_COLUMNS_COUNT)
        // No item animator, so toggling a selection redraws cells without change animations.
        rv_chats.itemAnimator = null
        rv_chats.adapter = easyAdapter
    }

    private fun initToolbar() {
        ToolbarConfig(ToolbarHolder.FragmentHolder(this)).apply {
            setOnClickNavigationListener { dismiss() }

            setBackButtonResourceId(R.drawable.ic_close)
            setBackButtonColorId(R.color.dove_gray)

            setTitle(TitleConfig.TitleRes(R.string.sharing_title))
            setSubtitle(TitleConfig.TitleRes(R.string.sharing_subtitle))
        }.let { SkylexToolbar(it).apply() }
    }

    private fun onChatClicked(chatId: String) {
        vm.onToggleChat(chatId)
    }

    /**
     * Keeps button, loader and toolbar in step with the sheet while it moves between peek and full
     * height.
     */
    private fun createBottomSheetCallback(peekHeight: Int) =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Negative offsets mean the sheet is below its peek position, which this layout
                // leaves untouched.
                if (slideOffset < 0f) return

                // Share of the peek height still left to expand
                val remaining = 1f - slideOffset
                // At peek 1000 px and offset 0.25, the button margin is 750 + 28dp, the elevation
                // 1dp and the loader margin 750 - 56dp.
                val progressPeekHeight = peekHeight * remaining
                btn_send.updateMargins(bottom = (progressPeekHeight + buttonBottomMargin).toInt())
                ViewCompat.setElevation(toolbar, toolbarElevation - toolbarElevation * remaining)

                v_loader.updateMargins(bottom = (progressPeekHeight - toolbarHeight).toInt())
            }
        }
}

/**
 * Grid column count and the share of dialog height used as peek height.
 */
private const val DEFAULT_COLUMNS_COUNT = 3
private const val DEFAULT_PEEK_HEIGHT_FACTOR = 0.5f
