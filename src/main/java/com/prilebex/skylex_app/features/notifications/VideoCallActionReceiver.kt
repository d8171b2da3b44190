package com.prilebex.skylex_app.features.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import org.koin.java.KoinJavaComponent

/**
 * Video counterpart of CallActionReceiver. It handles only the decline action on the video-call
 * notification.
 */
internal class VideoCallActionReceiver : BroadcastReceiver() {
  private val context: Context by KoinJavaComponent.inject(Context::class.java)
  private val manager: SkylexNotificationManager by KoinJavaComponent.inject(SkylexNotificationManager::class.java)
  private val videoCallsInteractor: VideoCallsInteractor by KoinJavaComponent.inject(VideoCallsInteractor::class.java)

  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent == null || intent.action != NEW_VIDEO_CALL_ACTION) return

    // The extra key has the same value as in CallActionReceiver. The two are told apart only by
    // action, so the filter check above must stay.
    if (intent.hasExtra(ARG_DECLINE)) {
      videoCallsInteractor.declineIncomingCall()
      // The call is declined before the service stops and the notification state is reset.
      context?.stopService(Intent(context, ActiveCallService::class.java))
      manager.onVideoCallCanceled()
    }
  }

  fun start() {
    try {
      // Not exported on Android 13+, and older versions ask senders for the app's own signature
      // permission. Only this app's broadcasts can decline a call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(this, IntentFilter(NEW_VIDEO_CALL_ACTION), Context.RECEIVER_NOT_EXPORTED)
      } else {
        context.registerReceiver(this, IntentFilter(NEW_VIDEO_CALL_ACTION), "${context.packageName}.permission.CALL_ACTION", null)
      }
    } catch (e: Exception) {
      // Ignore
    }
  }

  fun stop() {
    try {
      // Throws when the receiver is not registered. The error is ignored, so stop() is idempotent.
      context.unregisterReceiver(this)
    } catch (e: Exception) {
      // Ignore
    }
  }

  companion object {
    const val NEW_VIDEO_CALL_ACTION = "new_video_call_action"
    private const val ARG_DECLINE = "arg_decline"

    fun getDeclineIntent() =
      Intent(NEW_VIDEO_CALL_ACTION).apply {
        putExtra(ARG_DECLINE, true)
      }
  }
}
