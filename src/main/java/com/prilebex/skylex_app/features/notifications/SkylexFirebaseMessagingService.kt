package com.prilebex.skylex_app.features.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class SkylexFirebaseMessagingService : FirebaseMessagingService() {
  private val notificationManager: SkylexNotificationManager by inject()
  private val userInteractor: UserInteractor by inject()

  override fun onMessageReceived(message: RemoteMessage) {
    // The launch returns at once. The work runs in GlobalScope, detached from the service, and its
    // errors are not caught here.
    GlobalScope.launch {
      notificationManager.handleNotification(message)
    }
  }

  override fun onNewToken(token: String) {
    // A refreshed push token is sent once. Failures are only printed and never retried.
    GlobalScope.launch {
      try {
        userInteractor.updateSelfUserInfo(token)
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    }
  }
}
