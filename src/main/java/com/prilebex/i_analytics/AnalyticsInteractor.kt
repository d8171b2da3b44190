/*
 * Sends app analytics events to every registered tracker. Each public method picks one event: a
 * fixed singleton, or a new instance that builds its Bundle from the arguments. It hands that
 * event to sendInternal, which passes it to each tracker in list order. The only state is the
 * tracker list given at construction, so methods can be called in any order. With an empty list,
 * every call does nothing.
 */
package com.prilebex.i_analytics

import com.prilebex.i_analytics.event.AnalyticsEvent
import com.prilebex.i_analytics.event.CallFromChatStartedEvent
import com.prilebex.i_analytics.event.ChatRoomScreenOpenedEvent
import com.prilebex.i_analytics.event.ChatRoomsScreenOpenedEvent
import com.prilebex.i_analytics.event.EditProfileClickedEvent
import com.prilebex.i_analytics.event.EnterNameScreenOpenedEvent
import com.prilebex.i_analytics.event.ErrorLogEvent
import com.prilebex.i_analytics.event.GroupChatInfoScreenOpened
import com.prilebex.i_analytics.event.GroupChatRoomScreenOpened
import com.prilebex.i_analytics.event.LoginScreenOpenedEvent
import com.prilebex.i_analytics.event.ProfileScreenOpenedEvent
import com.prilebex.i_analytics.event.SearchChatsBtnClickedEvent
import com.prilebex.i_analytics.event.SearchScreenOpenedEvent
import com.prilebex.i_analytics.event.SelectRoleScreenOpenedEvent
import com.prilebex.i_analytics.event.ShareProfileClickedEvent
import com.prilebex.i_analytics.event.ShareSelfProfileClickedEvent
import com.prilebex.i_analytics.event.SmsCodeResultEvent
import com.prilebex.i_analytics.event.SupportScreenOpenedEvent
import com.prilebex.i_analytics.event.UserAndRoomInfoEvent
import com.prilebex.i_analytics.event.UserProfileFromChatOpenedEvent
import com.prilebex.i_analytics.tracker.AnalyticsTracker

/**
 * The list is read on every send, and the same event instance goes to each tracker.
 */
class AnalyticsInteractor(private val trackers: List<AnalyticsTracker>) {

    fun trackLoginScreenOpened() {
        sendInternal(LoginScreenOpenedEvent)
    }

    /**
     * Both ids default to null. A null id still becomes a key in the payload, holding a null
     * value.
     */
    fun trackUserInfoLog(userId: String? = null, roomId: String? = null) {
        sendInternal(UserAndRoomInfoEvent(userId, roomId))
    }

    fun trackSelectRoleScreenOpened() {
        sendInternal(SelectRoleScreenOpenedEvent)
    }

    fun trackEnterNameScreenOpened() {
        sendInternal(EnterNameScreenOpenedEvent)
    }

    fun trackChatRoomsScreenOpened() {
        sendInternal(ChatRoomsScreenOpenedEvent)
    }

    fun trackSearchBtnClicked() {
        sendInternal(SearchChatsBtnClickedEvent)
    }

    fun trackChatRoomScreenOpened() {
        sendInternal(ChatRoomScreenOpenedEvent)
    }

    fun trackGroupChatInfoScreenOpened() {
        sendInternal(GroupChatInfoScreenOpened)
    }

    fun trackGroupChatRoomScreenOpened() {
        sendInternal(GroupChatRoomScreenOpened)
    }

    fun trackCallClicked() {
        sendInternal(CallFromChatStartedEvent)
    }

    fun trackOpenProfileFromChatClicked() {
        sendInternal(UserProfileFromChatOpenedEvent)
    }

    fun trackSearchScreenOpened() {
        sendInternal(SearchScreenOpenedEvent)
    }

    fun trackSupportScreenOpened() {
        sendInternal(SupportScreenOpenedEvent)
    }

    fun trackShareProfileClicked() {
        sendInternal(ShareProfileClickedEvent)
    }

    fun trackShareSelfProfileClicked() {
        sendInternal(ShareSelfProfileClickedEvent)
    }

    fun trackEditProfileClicked() {
        sendInternal(EditProfileClickedEvent)
    }

    /**
     * isSuccess is stored as a boolean in the payload, not as text.
     */
    fun trackSmsCodeResult(isSuccess: Boolean) {
        sendInternal(SmsCodeResultEvent(isSuccess))
    }

    /**
     * isMine true records "Mine" under the profile key, and false records "Other".
     */
    fun trackProfileScreenOpened(isMine: Boolean) {
        sendInternal(ProfileScreenOpenedEvent(isMine))
    }

    /**
     * The error text is sent exactly as given, with no trimming or length limit applied here.
     */
    fun trackErrorLog(error: String) {
        sendInternal(ErrorLogEvent(error))
    }

    /**
     * There is no try/catch, so an exception from one tracker reaches the caller and the trackers
     * after it in the list are skipped.
     */
    private fun sendInternal(event: AnalyticsEvent) {
        trackers.forEach { it.sendAnalyticsEvent(event) }
    }
}
