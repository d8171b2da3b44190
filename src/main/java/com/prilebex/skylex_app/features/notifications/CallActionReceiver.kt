package com.prilebex.skylex_app.features.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.notifications.manager.SkylexNotificationManager
import org.koin.java.KoinJavaComponent

/**
 * Runtime-registered receiver for the decline action on the voice-call notification. It takes
 * effect only between start() and stop().
 */
internal class CallActionReceiver : BroadcastReceiver() {
  private val context: Context by KoinJavaComponent.inject(Context::class.java)
  private val manager: SkylexNotificationManager by KoinJavaComponent.inject(SkylexNotificationManager::class.java)
  private val callsInteractor: CallsInteractor by KoinJavaComponent.inject(CallsInteractor::class.java)

  override fun onReceive(context: Context?, intent: Intent?) {
    // Null intents and any other action are ignored.
    if (intent == null || intent.action != NEW_CALL_ACTION) return

    // Only the presence of the extra is checked. Its boolean value is never read.
    if (intent.hasExtra(ARG_DECLINE)) {
      callsInteractor.declineCall()
      context?.stopService(Intent(context, ActiveCallService::class.java))
      manager.onCallCanceled()
    }
  }

  fun start() {
    try {
      // On Android 13+ the receiver is registered as not exported, so outside apps cannot deliver
      // this action. Older versions ask senders for the app's own signature permission.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(this, IntentFilter(NEW_CALL_ACTION), Context.RECEIVER_NOT_EXPORTED)
      } else {
        context.registerReceiver(this, IntentFilter(NEW_CALL_ACTION), "${context.packageName}.permission.CALL_ACTION", null)
      }
    } catch (e: Exception) {
      // Ignore
    }
  }

  fun stop() {
    try {
      // This throws if the receiver is not registered. Swallowing the error makes stop() harmless
      // without a prior start().
      context.unregisterReceiver(this)
    } catch (e: Exception) {
      // Ignore
    }
  }

  companion object {
    const val NEW_CALL_ACTION = "new_call_action"
    private const val ARG_DECLINE = "arg_decline"

    fun getDeclineIntent() =
      Intent(NEW_CALL_ACTION).apply {
        putExtra(ARG_DECLINE, true)
      }
  }
}
