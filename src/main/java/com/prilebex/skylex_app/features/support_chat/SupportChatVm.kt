/*
 * View model for a support chat room built on the group chat base, which it gives fixed router and
 * request keys. It logs a support-screen-opened analytics event when built and again on each
 * onShow, which then runs onStart. Two LiveData streams are fed from lists by coroutines in
 * viewModelScope that post one item every two seconds. A first-login flag is read and written
 * straight through to the support interactor.
 */
package com.prilebex.skylex_app.features.support_chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_support.SupportInteractor
import com.prilebex.skylex_app.features.chat.base.group.BaseGroupChatRoomVm
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.group_chat_info.GroupChatInfoScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class SupportChatVm(
    mode: ChatRoomMode,
    private val supportInteractor: SupportInteractor
) : BaseGroupChatRoomVm<SupportChatState>(
    state = SupportChatState(),
    chatMode = mode,
    routerName = "support_chat_navigator",
    requestSelectAttachment = "support_request_select_attachment",
    requestDeleteMessage = "support_request_delete_message",
    requestSelectMessageAction = "support_request_select_message_action"
), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, which is the init block, so it must be registered
     * before this view model is created.
     */
    private val analyticsInteractor: AnalyticsInteractor by inject()

    private val _naomiMessages: MutableLiveData<SelectableData<Message>> = MutableLiveData()
    private val _initRespondMessages: MutableLiveData<SelectableData<Message>> = MutableLiveData()
    val initRespondMessages: LiveData<SelectableData<Message>> = _initRespondMessages
    val naomiMessages: LiveData<SelectableData<Message>> = _naomiMessages

    init {
        analyticsInteractor.trackSupportScreenOpened()
    }

    fun onShow() {
        analyticsInteractor.trackSupportScreenOpened()
        onStart()
    }

    fun onSupportAvatarClicked() {
        // While roomInfo is null nothing is logged and no navigation happens.
        state.roomInfo?.let {
            analyticsInteractor.trackUserInfoLog(it.currentUser.id, it.roomId)
            router.navigateTo(
                GroupChatInfoScreen(it).withDefaultAnim()
            )
        }
    }

    fun firstLogIn() = supportInteractor.firstLogIn

    fun setFirstLogIn(isLoggedIn: Boolean) { supportInteractor.firstLogIn = isLoggedIn }

    // Posts the messages one by one, each after a two-second pause.
    fun initNaomiMessages(list: List<SelectableData<Message>>) {
        // Each call starts its own coroutine, cancelled with viewModelScope when the view model is
        // cleared.
        viewModelScope.launch {
            list.forEach {
                delay(2_000L)
                _naomiMessages.postValue(it)
            }
        }
    }

    /**
     * Paced like initNaomiMessages: the first item waits two seconds, so three items arrive at
     * about 2, 4 and 6 seconds.
     */
    fun initRespondMessages(list: List<SelectableData<Message>>) {
        viewModelScope.launch {
            list.forEach {
                delay(2_000L)
                _initRespondMessages.postValue(it)
            }
        }
    }
}
