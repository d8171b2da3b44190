package com.prilebex.skylex_app.features.main_flow

import com.example.i_tooltips.TooltipsInteractor
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapOnSuccess
import com.prilebex.base.worker.WorkersManager
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_chat_rooms.ChatRoomsInteractor
import com.prilebex.i_chat_rooms.data.FilterChatRoomsRequest
import com.prilebex.i_contacts.worker.ContactsSyncWorker
import com.prilebex.i_support.SupportInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.features.attorney_search.AttorneySearchScreen
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsScreen
import com.prilebex.skylex_app.features.deeplink.BaseDeepLinkHandler
import com.prilebex.skylex_app.features.main.MainChildConnector
import com.prilebex.skylex_app.features.main.MainChildEvent
import com.prilebex.skylex_app.features.mobile_calls.MobileCallsScreen
import com.prilebex.skylex_app.features.support_chat.SupportChatScreen
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import com.prilebex.skylex_app.mediator.InstructionProvider
import com.prilebex.skylex_app.mediator.UserProfileProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import org.koin.core.inject

/**
 * File-private, so only code in this file sees this default.
 */
private const val DEFAULT_TOOLTIPS_DELAY = 500L

class MainFlowVm(
    callsInteractor: CallsInteractor,
    private val fragmentScopeId: String,
    private val mainFlowChildConnector: MainFlowChildConnector
) : BaseVm<MainFlowState>() {
    private val workersManager: WorkersManager by inject()
    private val userInteractor: UserInteractor by inject()
    private val deeplinkInteractor: DeeplinkInteractor by inject()
    private val mainChildConnector: MainChildConnector by inject()
    private val chatsInteractor: ChatRoomsInteractor by inject()
    private val tooltipsInteractor: TooltipsInteractor by inject()
    private val supportInteractor: SupportInteractor by inject()
    private val deepLinkHandler = BaseDeepLinkHandler(
        this,
        router,
        "https://links.example/"
    )

    override val state = MainFlowState()

    private val mainFlowRouter
        get() = ciceroneHolder.getOrCreateRouter("main_flow_navigator")

    init {
        SkylexLog.log("userId: ${userInteractor.userInfo.id}")
        workersManager.startWorker("ContactsSyncWorker", ContactsSyncWorker.buildRequest())
        launch {
            callsInteractor.initClient()
        }
        subscribeToChildEvent()
        subscribeToMainEvents()
        createFullUserProfileIfNeeded()
        listenToUnreadMessagesCount()
        syncLocalSupportIds()
    }

    /** Returns true when the chats screen was opened as the root screen. */
    fun openInitialScreen(): Boolean {
        val isChatsOpened: Boolean
        supportInteractor.countOfTimesAppOpened++
        if (supportInteractor.countOfTimesAppOpened >= 100) {
            mainFlowRouter.newRootScreen(ChatRoomsScreen)
            isChatsOpened = true
        } else {
            mainFlowRouter.newRootScreen(
                SupportChatScreen(
                    mode = ChatRoomMode.FromUsersIds(
                        chatType = ChatType.UserToSupport,
                        usersIds = supportInteractor.localSupportsIds
                    )
                )
            )
            isChatsOpened = false
        }
        if (!showInstructionTooltipsIfNeed()) {
            onCheckDeepLinkHandler()
        }
        return isChatsOpened
    }

    fun openChats() {
        mainFlowRouter.replaceTab(ChatRoomsScreen)
    }

    fun openSearch() {
        mainFlowRouter.replaceTab(AttorneySearchScreen)
    }

    fun openSupport() {
        mainFlowRouter.replaceTab(
            SupportChatScreen(
                mode = ChatRoomMode.FromUsersIds(
                    chatType = ChatType.UserToSupport,
                    usersIds = supportInteractor.localSupportsIds
                )
            )
        )
    }

    fun openProfile() {
        mainFlowRouter.replaceTab(UserProfileProvider.provideSelfProfileScreen())
    }

    fun openMobileCalls() {
        mainFlowRouter.replaceTab(MobileCallsScreen)
    }

    private fun onCheckDeepLinkHandler() {
        deepLinkHandler.handleDeepLinkType(deeplinkInteractor.fetchDeepLinkData())
    }

    private fun subscribeToChildEvent() = launch(dispatchers.main()) {
        mainFlowChildConnector.channel.consumeAsFlow().collect {
            onChildEvent(it)
        }
    }

    private fun subscribeToMainEvents() = launch(dispatchers.main()) {
        mainChildConnector.getChannel().consumeAsFlow().collect {
            when (it) {
                is MainChildEvent.OpenSupportTab -> {
                    openSupport()
                    sendEvent(MainFlowViewEvent.SelectSupportTab)
                }
                else -> Unit
            }
        }
    }

    private fun onChildEvent(event: MainFlowChildEvent) {
        when (event) {
            is MainFlowChildEvent.OpenSupport -> {
                openSupport()
                sendEvent(MainFlowViewEvent.SelectSupportTab)
            }

            is MainFlowChildEvent.OpenSearch -> {
                openSearch()
                sendEvent(MainFlowViewEvent.SelectSearch)
            }

            is MainFlowChildEvent.OpenChats -> {
                openChats()
                sendEvent(MainFlowViewEvent.SelectChatsTab)
            }

            is MainFlowChildEvent.OpenMobileCalls -> {
                openMobileCalls()
                sendEvent(MainFlowViewEvent.SelectMobileCallsTab)
            }

            is MainFlowChildEvent.OpenProfile -> {
                openProfile()
                sendEvent(MainFlowViewEvent.SelectProfileTab)
            }

            is MainFlowChildEvent.InstructionClosed -> onCheckDeepLinkHandler()
        }
    }

    private fun createFullUserProfileIfNeeded() = launch {
        userInteractor.createExtendedInfoIfNeeded(userInteractor.userInfo.id)
    }

    private fun listenToUnreadMessagesCount() {
        launch {
            chatsInteractor.observeLocalChatRooms(FilterChatRoomsRequest())
                .mapOnSuccess {
                    val messages = it.map {
                        it.currentUser.unreadMessages.toInt()
                    }.sum()
                    RequestResult.Success(messages)
                }
                .collect { result ->
                    handleResult(result) { success ->
                        state.unreadMessagesCount.post(success.data)
                    }
                }
        }.invokeOnCompletion { }
    }

    private fun showInstructionTooltipsIfNeed(): Boolean {
        val needShowInstructionTooltips = if (userInteractor.userInfo.isLawyer) {
            tooltipsInteractor.needShowAttorneyInstructionTooltips
        } else {
            tooltipsInteractor.needShowUserInstructionTooltips
        }

        val isShowInstructionNow =
            needShowInstructionTooltips && !supportInteractor.isUserSupport(userInteractor.userInfo.id)
        if (isShowInstructionNow) {
            launch(dispatchers.main()) {
                delay(DEFAULT_TOOLTIPS_DELAY)
                router.addScreen(
                    InstructionProvider.provideInstructionScreen(fragmentScopeId)
                )
            }
        }

        return isShowInstructionNow
    }

    private fun syncLocalSupportIds() = launch {
        supportInteractor.syncLocalSupportIds()
    }.invokeOnCompletion { }
}
