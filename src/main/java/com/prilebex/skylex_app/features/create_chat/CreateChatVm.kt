/*
 * View model for the create-chat screen that loads phone-book contacts once permissions are
 * granted, turns them into a list of letter headers followed by contacts, and posts that list to
 * the screen state. Loading is shown on first load and when permission is granted, and it is
 * cleared when contacts arrive, when loading fails, or when permission is denied. Action and
 * contact clicks either navigate through the router or share the current user's profile.
 */
package com.prilebex.skylex_app.features.create_chat

import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.mapResult
import com.prilebex.domain.contacts.ContactInfo
import com.prilebex.i_analytics.AnalyticsInteractor
import com.prilebex.i_contacts.ContactsInteractor
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.chat.data.ChatRoomMode
import com.prilebex.skylex_app.features.chat.data.ChatType
import com.prilebex.skylex_app.features.chat_room.ChatRoomScreen
import com.prilebex.skylex_app.features.create_chat.data.ContactWrapper
import com.prilebex.skylex_app.features.create_chat.data.CreateChatRoomAction
import com.prilebex.skylex_app.features.create_group_chat.pick_members.PickChatMembersScreen
import com.prilebex.skylex_app.i_deeplinks.DeeplinkInteractor
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.KoinComponent
import org.koin.core.inject

class CreateChatVm : BaseVm<CreateChatState>(), KoinComponent {

  private val deepLinkInteractor: DeeplinkInteractor by inject()
  private val userInteractor: UserInteractor by inject()
  private val contactsInteractor: ContactsInteractor by inject()
  private val analyticsInteractor: AnalyticsInteractor by inject()

  override val state: CreateChatState = CreateChatState()

  /**
   * Only shows the loading state; contacts are loaded later, in onPermissionsGranted.
   */
  fun onFirstLoad() {
    state.loadingState.post(LoadingState.Loading)
  }

  fun onPermissionsGranted() {
    state.loadingState.post(LoadingState.Loading)
    launch {
      // The flow is collected for as long as this coroutine runs, and each distinct emission
      // reposts the list and clears loading; identical emissions in a row are skipped.
      contactsInteractor.fetchContactsFromPhoneBook()
        .distinctUntilChanged()
        .collect { onFetchContactsResult(it) }
    }
  }

  fun onPermissionsNotGranted() {
    // Posting an empty list and None means the screen shows no contacts rather than a spinner that
    // never stops.
    state.contacts.post(emptyList())
    state.loadingState.post(LoadingState.None)
  }

  fun onActionClicked(action: CreateChatRoomAction) {
    when (action) {
      is CreateChatRoomAction.CreateGroupChat -> onNewChat()
      is CreateChatRoomAction.Share -> onShare()
    }
  }

  fun onContactClick(userId: String) {
    analyticsInteractor.trackUserInfoLog(userId)
    router.navigateTo(ChatRoomScreen(ChatRoomMode.FromUserId(ChatType.UserToUser, userId)))
  }

  private fun onShare() {
    launch {
      val result = deepLinkInteractor.shareUserProfile(
        titleRes = R.string.share_profile_title,
        shareMessageRes = R.string.share_profile_text,
        userId = userInteractor.userInfo.id
      )
      // The success block is empty, so nothing more happens after a successful share.
      handleResult(result) {}
    }
  }

  private fun onNewChat() {
    router.navigateTo(PickChatMembersScreen.withDefaultAnim())
  }

  private suspend fun onFetchContactsResult(result: RequestResult<List<ContactInfo>>) {
    // Only successful data goes through mapContacts. Both branches clear loading, and the error
    // branch also empties the list before showing the message.
    val contactWrappersResult = result.mapResult(this::mapContacts)
    contactWrappersResult.handleResultWithError(
      success = {
        state.contacts.post(it.data)
        state.loadingState.post(LoadingState.None)
      },
      error = {
        state.contacts.post(emptyList())
        state.loadingState.post(LoadingState.None)
        showErrorMessage(it)
      }
    )
  }

  /**
   * For names "bob", "Anna", "alex" the result is [Key "A", Anna, alex, Key "B", bob]. Contacts
   * keep their input order inside each group, and the groups are sorted by their key string.
   */
  private fun mapContacts(contacts: List<ContactInfo>): MutableList<ContactWrapper> {
    val contactWrappers = mutableListOf<ContactWrapper>()

    // Grouping and sorting use the upper-cased first character, so 'a' and 'A' share one group; an
    // empty name gets an empty header.
    contacts
      .groupBy { it.name.take(1).toUpperCase() }
      .toList()
      .sortedBy { it.first }
      .forEach { pair ->

        pair.first.toString().toUpperCase().let {
          contactWrappers.add(ContactWrapper.ContactKey(it))
        }

        contactWrappers.addAll(
          pair.second.map {
            ContactWrapper.ContactData(
              it
            )
          }
        )
      }
    return contactWrappers
  }
}
