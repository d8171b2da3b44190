/*
 * Abstract base for chat room screens, which turns a view model's state into a reversed
 * RecyclerView of messages and sends dialog results and permission outcomes back to that view
 * model. onCreate gives the view model the fragment's lifecycle scope id and installs a custom
 * inflater into the message controller provider. afterCreate then subscribes to state, binds the
 * loaders, registers the four result keys, sets up the recycler and binds the chat room and
 * consultations. currentChatHolder is shared state: it is set from the bound chatRoom and cleared
 * in onStop.
 */
package com.prilebex.skylex_app.features.chat.base

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilebex.base.activity_contracts.ActivityPermissionsRequest
import com.prilebex.base.activity_contracts.ActivityPermissionsWithParamsContract
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.base.utils.copyInflater
import com.prilebex.base.utils.takeIfDifferent
import com.prilebex.base.utils.VibratorUtils
import com.prilebex.domain.calendly.Consultation
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.fragment.BaseFlowFragment
import com.prilebex.skylex_app.base.loading.LoadingView
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.properties.bindLoader
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.isCurrentLocaleRu
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat.controller.ChatItemsDecoratorPredicate
import com.prilebex.skylex_app.features.chat.controller.MessageControllerProvider
import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message.ConfirmDeleteMessageDialog
import com.prilebex.skylex_app.features.chat.dialog.confirm_delete_message.data.ConfirmDeleteMessageResult
import com.prilebex.skylex_app.features.chat.dialog.message_action.MessageActionDialog
import com.prilebex.skylex_app.features.chat.dialog.message_action.data.MessageActionResult
import com.prilebex.skylex_app.features.chat.utils.ChatLoaderAnimator
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import com.prilebex.skylex_app.features.select_file.SelectFileTypeDialog
import com.prilebex.skylex_app.features.select_file.result.SelectFileResult
import com.prilebex.skylex_app.features.select_file.utils.PermissionsHelper
import com.prilebex.skylex_app.view.IncomingAudioMessageView
import com.prilebex.skylex_app.view.OutcomingAudioMessageView
import org.koin.android.ext.android.inject
import org.koin.android.scope.lifecycleScope
import ru.surfstudio.android.easyadapter.EasyAdapter
import ru.surfstudio.android.easyadapter.ItemList

/**
 * S is the screen state and VM its view model; subclasses supply the layout, the recycler, the
 * loader view, the controller provider and the three request keys.
 */
abstract class BaseChatRoomFragment<S : BaseChatRoomState, VM : BaseChatRoomVm<S>>(
    @LayoutRes layoutId: Int,
) :
    BaseFlowFragment<S>(layoutId) {

    protected val currentChatHolder: CurrentChatRoomHolder by inject()
    private val notificationManager: SkylexNotificationManager by inject()

    /**
     * Each key is matched in onFragmentResult's when in order, so a subclass key equal to another
     * key, or to "request_key", is only ever handled by the first matching branch.
     */
    abstract val requestSelectAttachment: String
    abstract val requestSelectMessageAction: String
    abstract val requestDeleteMessage: String
    /**
     * Key for the consultation booking result; its bundle carries the chosen id under
     * "arg_consultation_id".
     */
    private val requestOpenCalendlyWebLink: String = "request_key"

    abstract val viewModel: VM

    abstract val rvMessages: RecyclerView

    protected val chatRoomBinder = BaseChatRoomBinder()
    protected val easyAdapter = EasyAdapter()

    private val loaderAnimator = ChatLoaderAnimator()

    abstract val chatRoomLoader: View

    abstract val messagesControllerProvider: ItemList.BindableItemControllerProvider<SelectableData<Message>>

    /**
     * The message id rides through the permission request as a string parameter, so after a grant
     * the same attachment is opened; a denial does nothing.
     */
    private val storagePermissionResult: ActivityResultLauncher<ActivityPermissionsRequest> = registerForActivityResult(
        ActivityPermissionsWithParamsContract()
    ) { permission ->
        if (permission.granted) {
            viewModel.onIncomingAttachmentClicked(messageId = permission.fetchStringParam())
        }
    }

    /**
     * The grant flag is passed to onAudioPermissionsResult, which does nothing unless a subclass
     * overrides it.
     */
    protected val recordAudioPermissionResult: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onAudioPermissionsResult(it)
        }

    /**
     * Holds the current message list, refreshed on every render before the adapter items are
     * replaced.
     */
    protected val chatItemsDecoratorPredicate = ChatItemsDecoratorPredicate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The scope id is set before afterCreate runs, so the view model has it when state is
        // subscribed.
        viewModel.scopeId = lifecycleScope.id
        // This must run before the recycler inflates any message views, or audio messages would
        // not get the custom views.
        initChatLayoutInflater()
    }

    override fun afterCreate(savedInstanceState: Bundle?, isAfterRecreate: Boolean) {
        subscribeToVmState(viewModel) { render(it) }
        bindProperties()

        registerFragmentResult()

        initRecycler()

        bindChatRoom()

        bindConsultations()
    }

    private fun bindProperties() {
        loaderAnimator.initLoader(chatRoomLoader)
        // The loading view is optional; if the layout lacks view_loader, only the chat loader
        // animator is bound.
        view?.findViewById<LoadingView>(R.id.view_loader)?.let {
            viewModel.state.run {
                bindLoader(loadingState, it)
            }
        }
    }

    override fun onDestroyView() {
        // easyAdapter is a fragment field that outlives the view, so it is detached here before
        // the view goes away.
        rvMessages.adapter = null
        viewModel.onViewDestroyed()
        super.onDestroyView()
    }

    override fun onDestroy() {
        viewModel.onFragmentDestroyed()
        super.onDestroy()
    }

    override fun onStop() {
        // While stopped, no chat room is marked current; the binding in bindChatRoom sets it again
        // from state.
        currentChatHolder.chatRoom = null

        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onFragmentResult(key: String, result: Bundle) {
        when (key) {
            requestSelectAttachment -> onResultSelectAttachment(result)
            requestSelectMessageAction -> onResultSelectMessageAction(result)
            requestDeleteMessage -> onResultDeleteMessage(result)
            requestOpenCalendlyWebLink -> onResultChoosingCalendly(result)
        }
    }

    private fun onResultChoosingCalendly(result: Bundle) {
        // Bundle.getInt returns 0 when the key is absent, so a result without an id books
        // consultation 0.
        val consultationId = result.getInt("arg_consultation_id")
        viewModel.bookConsultationClicked(consultationId)
    }

    /**
     * Hook for adding extra items around the message list; by default the list is returned
     * unchanged.
     */
    open fun wrapRecyclerItems(items: ItemList, state: S): ItemList = items

    override fun render(state: S) {
        super.render(state)

        renderInitialLoadingState(state.initialLoadState)

        chatItemsDecoratorPredicate.chatMessages = state.messages

        // Items are pushed only in the Initial load state; in any other state the adapter keeps
        // its previous list.
        if (state.initialLoadState is ChatRoomLoadState.Initial) {
            easyAdapter.setItems(
                wrapRecyclerItems(
                    ItemList.create().addAll(state.messages.toList(), messagesControllerProvider), state
                )
            )

            // The scroll depends on takeIfDifferent. With the reversed layout, position 0 is the
            // newest message at the bottom. If true, the list jumps there; otherwise it moves only
            // when canScrollVertically(1) is false, that is, when the user is already at the
            // newest end.
            state.scrollToStart.takeIfDifferent {
                when (it) {
                    true -> rvMessages.scrollToPosition(0)
                    else -> rvMessages.takeIf { recycler -> !recycler.canScrollVertically(1) }
                        ?.scrollToPosition(0) // scroll up only if can't scroll down
                }
            }
        }
    }

    open fun renderInitialLoadingState(state: ChatRoomLoadState) {
    }

    override fun renderLoading(state: LoadingState) {
        // Every state except None shows the chat loader.
        loaderAnimator.showLoader(chatRoomLoader, show = state !is LoadingState.None)
    }

    open fun onAudioPermissionsResult(isGranted: Boolean) {
        // override me!
    }

    open fun onSupportAvatarClicked() {
        // override me!
    }

    open fun bindChatRoom() {
        // Each emitted room becomes the current one, and its pending notifications are removed by
        // roomId.
        bind(viewModel.state.chatRoom) {
            currentChatHolder.chatRoom = it
            notificationManager.deleteChatRoomNotifications(it.roomId)
        }
    }

    open fun bindConsultations() {
        // Once consultations are loaded, their names are localized and the booking dialog is
        // opened; a false value does nothing.
        bind(viewModel.state.isConsultationsLoaded) {
            if (it) {
                viewModel.state.consultations.map { consultation ->
                    replaceConsultationNameEnToRuLocale(consultation)
                }.let(viewModel::openBookConsultationDialog)
            }
        }
    }

    /**
     * The consultation is changed in place and the same instance is returned, so the objects in
     * state keep the new name. Under a Russian locale only the exact names "Paralegal" and
     * "Attorney" are replaced; any other name, or any other locale, leaves it as is.
     */
    private fun replaceConsultationNameEnToRuLocale(aConsultation: Consultation): Consultation {
        return aConsultation.also {
            if (requireContext().isCurrentLocaleRu()) {
                if(aConsultation.name == "Paralegal") aConsultation.name = resources.getString(R.string.paralegal)
                if(aConsultation.name == "Attorney") aConsultation.name = resources.getString(R.string.attorney)
            }
        }
    }

    /**
     * A non-empty cached list opens the dialog at once. An empty list triggers a fetch, and the
     * dialog then opens through the isConsultationsLoaded binding.
     */
    protected fun bookAttorney() {
        with(viewModel.state) {
            if (consultations.isNotEmpty()) {
                consultations.map { consultation ->
                    replaceConsultationNameEnToRuLocale(consultation)
                }.let(viewModel::openBookConsultationDialog)
            } else {
                viewModel.fetchConsultationPlans()
            }
        }
    }

    open fun onMessageLinkClicked(link: String) {
        viewModel.onMessageLinkClicked(link)
    }


    open fun onMessageLongClicked(messageId: String) {
        // The keyboard is hidden and a weak vibration fires before the view model handles the long
        // click.
        hideKeyboard()
        VibratorUtils.vibrateOnceWeak(requireContext())
        viewModel.onMessageLongClicked(messageId)
    }

    open fun onMessageClicked(messageId: String) {
        hideKeyboard()
        viewModel.onMessageClicked(messageId)
    }

    open fun onStopUploadingClicked(messageId: String, roomId: String) {
        viewModel.onStopUploadingClicked(messageId, roomId)
    }

    open fun onIncomingAttachmentClicked(messageId: String) {
        // With storage permission already held, the attachment opens directly; otherwise the
        // request is launched and storagePermissionResult continues the flow.
        if (PermissionsHelper.hasStoragePermissions(this)) {
            viewModel.onIncomingAttachmentClicked(messageId)
        } else {
            storagePermissionResult.launch(
                ActivityPermissionsRequest.wrapStringParam(Manifest.permission.WRITE_EXTERNAL_STORAGE, messageId)
            )
        }
    }

    open fun onPlayAudioClicked(info: PlayAudioRequest) {
        viewModel.onPlayAudio(info)
    }

    open fun showReplyMessage(messageId: String) {
        viewModel.showReplyMessage(messageId)
    }

    open fun onMessagedSwiped(messageId: String) {
        viewModel.onReplyToMessage(messageId)
    }

    private fun registerFragmentResult() {
        registerFragmentResult(requestSelectAttachment)
        registerFragmentResult(requestSelectMessageAction)
        registerFragmentResult(requestDeleteMessage)
        registerFragmentResult(requestOpenCalendlyWebLink)
    }

    private fun initRecycler() {
        // Both adapter features are turned off for the chat list.
        easyAdapter.isFirstInvisibleItemEnabled = false
        easyAdapter.isInfiniteScroll = false

        rvMessages.run {
            // reverseLayout is true, so adapter position 0 is drawn at the bottom, which is what
            // the scrollToPosition(0) calls in render rely on.
            val chatLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true).apply {
                stackFromEnd = true
            }

            // With no item animator, replacing the whole list on each render is not animated.
            itemAnimator = null

            layoutManager = chatLayoutManager
            adapter = easyAdapter
        }
    }

    private fun onResultSelectAttachment(bundle: Bundle) {
        // Only FileSelected reaches the view model; every other result is ignored.
        when (val result = SelectFileTypeDialog.extractResult(bundle)) {
            is SelectFileResult.FileSelected -> viewModel.onFileSelected(result.file)
            else -> Unit
        }
    }

    private fun onResultSelectMessageAction(bundle: Bundle) {
        // Each action forwards its messageId to the matching view model call; None does nothing.
        when (val action = MessageActionDialog.extractResult(bundle)) {
            is MessageActionResult.Reply -> viewModel.onReplyToMessage(action.messageId)
            is MessageActionResult.Copy -> viewModel.onCopyMessageToClipboard(action.messageId)
            is MessageActionResult.Delete -> viewModel.onDeleteMessageClicked(action.messageId)
            is MessageActionResult.None -> Unit
        }
    }

    private fun onResultDeleteMessage(bundle: Bundle) {
        // Cancel deselects messages and resets the toolbar; None leaves the selection as it is.
        when (val result = ConfirmDeleteMessageDialog.extractResult(bundle)) {
            is ConfirmDeleteMessageResult.Delete -> viewModel.onDeleteMessageConfirmed(result.messageId)
            is ConfirmDeleteMessageResult.Cancel -> viewModel.onDeselectMessagesAndResetToolbarState()
            ConfirmDeleteMessageResult.None -> Unit
        }
    }

    private fun initChatLayoutInflater() {
        // Tags whose names end with the audio view class names get views built with the fragment's
        // lifecycle scope id, and any other tag gets null from this factory. The cast below throws
        // ClassCastException unless messagesControllerProvider is a MessageControllerProvider.
        val inflater = requireActivity().copyInflater { _, name, context, attrs ->
            when {
                name.endsWith(OutcomingAudioMessageView::class.java.simpleName) -> OutcomingAudioMessageView(
                    scopeID = lifecycleScope.id,
                    context,
                    attrs
                )
                name.endsWith(IncomingAudioMessageView::class.java.simpleName) -> IncomingAudioMessageView(
                    scopeID = lifecycleScope.id,
                    context,
                    attrs
                )
                else -> null
            }
        }
        (messagesControllerProvider as MessageControllerProvider)
            .customLayoutInflaterProvider = { inflater }
    }
}
