/*
 * Keeps a started service alive for the length of a voice or video call and turns call-state
 * changes into device side effects. After creation it collects the voice and video call-state
 * flows on the main dispatcher and, for each new state, switches audio mode, starts or stops the
 * incoming and outgoing sounds, wakes the screen and updates the call notification. Each start
 * command carries a notification payload that is posted as the foreground notification and kept
 * for later updates. An Ended state on either flow removes the notifications and stops the
 * service, and destruction cancels both collectors.
 */
package com.prilebex.skylex_app.features.call.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.i_calls.data.CurrentCallState
import com.prilebex.i_calls.video.CurrentVideoCallState
import com.prilebex.i_calls.video.VideoCallsInteractor
import com.prilebex.skylex_app.base.utils.WakeLockScreenHelper
import com.prilebex.skylex_app.base.utils.audio.AudioManagerHelper
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification.CallNotification
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification.VideoCallNotification
import com.prilebex.skylex_app.features.notifications.strategy.CALL_NOTIFICATION_ID
import com.prilebex.skylex_app.features.notifications.strategy.CallStrategy
import com.prilebex.skylex_app.features.notifications.strategy.NotificationStrategyStorage
import com.prilebex.skylex_app.features.notifications.strategy.VIDEO_CALL_NOTIFICATION_ID
import com.prilebex.skylex_app.features.notifications.strategy.VideoCallStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ActiveCallService : Service(), CoroutineScope {

    companion object {
        /**
         * Intent extra key holding the parcelable SkylexNotification that onStartCommand turns
         * into a foreground notification.
         */
        const val ARG_NOTIFICATION_DATA = "arg_notification_data"
    }

    private val wakeLockScreenHelper: WakeLockScreenHelper by inject()
    private val callsInteractor: CallsInteractor by inject()
    private val dispatchersProvider: DispatchersProvider by inject()
    private val soundManager: IncomingCallSoundManager by inject()
    private val audioManagerHelper: AudioManagerHelper by inject()
    private val outcomingCallSoundManager: OutcomingCallSoundManager by inject()
    private val videoCallsInteractor: VideoCallsInteractor by inject()

    /**
     * Last voice-call payload received through onStartCommand; it stays null until the first start
     * command, so an InProgress state arriving earlier updates nothing.
     */
    private var notificationData: CallNotification? = null
    private var videoNotificationData: VideoCallNotification? = null

    private val job = SupervisorJob()
    /**
     * A SupervisorJob keeps one collector's failure from cancelling the other; onServiceStopped
     * cancels only the children, not this job.
     */
    override val coroutineContext = dispatchersProvider.main() + job

    override fun onCreate() {
        // Subscriptions start here rather than in onStartCommand, so they are set up once per
        // service instance even when start commands repeat.
        subscribeToCallState()
        wakeLockScreenHelper.registerListener()
        SkylexLog.log("onCreate ActiveCallService")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_STICKY the system may restart the service with a null intent; then no
        // notification is posted, but the flows collected since onCreate still drive the state
        // handling.
        if (intent!= null && intent.hasExtra(ARG_NOTIFICATION_DATA)) {
            val notificationData = intent.getParcelableExtra<Parcelable>(ARG_NOTIFICATION_DATA) as? SkylexNotification
            // Video payloads take the video path; every other payload is cast to CallNotification
            // and handled as a voice call.
            if (notificationData is VideoCallNotification) {
                showNotification(notificationData)
            } else {
                showNotification(notificationData as CallNotification)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        onServiceStopped()
    }

    private fun onServiceStopped() {
        SkylexLog.log("stop call service")
        cancelNotifications()
        soundManager.stop()
        wakeLockScreenHelper.unregisterListener()
        // Cancelling the children stops both flow collectors, so no state reaching the flows
        // afterwards calls back into this destroyed service.
        job.cancelChildren()
    }

    private fun subscribeToCallState() {
        launch {
            callsInteractor.getCallStateFlow().collect { callState ->
                SkylexLog.log("new call service state: $callState")
                onNewState(callState)
            }
        }
        launch {
            videoCallsInteractor.videoCallStateFlowForService.collect { callState ->
                SkylexLog.log("New video call service state: $callState")
                onNewVideoState(callState)
            }
        }
    }

    private fun cancelNotifications() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(VIDEO_CALL_NOTIFICATION_ID)
        notificationManager.cancel(CALL_NOTIFICATION_ID)
    }

    // The screen wake lock may only be acquired while a call is in progress
    private fun onNewState(newState: CurrentCallState) {
        when (newState) {
            is CurrentCallState.InProgress -> {
                wakeLockScreenHelper.setCanAcquire(true)
                // The order stops the outgoing tone and the incoming ring only after normal call
                // audio mode is set, so both sounds go quiet once the call is answered.
                audioManagerHelper.setNormalCallMode()
                outcomingCallSoundManager.stop()
                soundManager.stop()
                notificationData?.let { updateNotification(it) }
            }
            is CurrentCallState.Outcoming -> {
                wakeLockScreenHelper.setCanAcquire(false)
                // onDefault runs before the outgoing mode is set, so the audio setup left by an
                // earlier state is reset before the switch.
                audioManagerHelper.onDefault()
                audioManagerHelper.setOutcomingCallMode()
                outcomingCallSoundManager.start()
            }
            is CurrentCallState.Incoming -> {
                wakeLockScreenHelper.setCanAcquire(false)
                audioManagerHelper.onDefault()
                audioManagerHelper.setIncomingCallMode()
                outcomingCallSoundManager.stop()
                soundManager.start()
                // Wakes the screen so the incoming call is visible, even though wake-lock
                // acquisition was just turned off.
                wakeLockScreenHelper.wakeUp()
            }
            is CurrentCallState.Ended -> {
                wakeLockScreenHelper.setCanAcquire(false)
                outcomingCallSoundManager.stop()
                soundManager.stop()
                audioManagerHelper.onDefault()
                audioManagerHelper.setNormalCallMode()
                cancelNotifications()
                // Passing true removes the foreground notification along with foreground status,
                // and stopSelf then leads to onDestroy and the cleanup in onServiceStopped.
                stopForeground(true)
                stopSelf()
            }
            else -> wakeLockScreenHelper.setCanAcquire(false)
        }
    }

    private fun onNewVideoState(newState: CurrentVideoCallState) {
        when (newState) {
            is CurrentVideoCallState.Ended -> {
                outcomingCallSoundManager.stop()
                soundManager.stop()
                audioManagerHelper.onDefault()
                audioManagerHelper.setNormalCallMode()
                cancelNotifications()
                stopForeground(true)
                stopSelf()
                // Called last, after the service has already asked to stop, to tell the video
                // interactor that the service has finished with the ended call.
                videoCallsInteractor.idleStateFromService()
            }
            is CurrentVideoCallState.InProgress -> {
                outcomingCallSoundManager.stop()
                // Unlike the voice flow, the video states never change whether the wake lock may
                // be acquired.
                audioManagerHelper.setVideoCallMode()
                soundManager.stop()
                videoNotificationData?.let { updateNotification(it) }
            }
            is CurrentVideoCallState.Outcoming -> {
                audioManagerHelper.onDefault()
                audioManagerHelper.setOutcomingCallMode()
                outcomingCallSoundManager.start()
            }
            is CurrentVideoCallState.Incoming -> {
                audioManagerHelper.onDefault()
                audioManagerHelper.setIncomingCallMode()
                outcomingCallSoundManager.stop()
                soundManager.start()
                wakeLockScreenHelper.wakeUp()
            }
            else -> {}
        }
    }

    private fun showNotification(notificationData: CallNotification) {
        // The call may have ended before the delayed start, so there is nothing to show.
        if (callsInteractor.getCallState() is CurrentCallState.Idle) return stopSelf()
        // Stored before the state checks below, so a later InProgress state can refresh the
        // notification with this payload.
        this.notificationData = notificationData
        val strategy = NotificationStrategyStorage.notificationMap[CallNotification::class] as CallStrategy
        if (callsInteractor.getCallState() is CurrentCallState.Outcoming) {
            // An outgoing call is posted from the strategy's update output instead of a new
            // notification, and this branch returns before the channel is created.
            showNotificationFixed(CALL_NOTIFICATION_ID, strategy.updateNotification(notificationData))
            return
        }

        val newNtf = strategy.createNotification(notificationData)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The channel is ensured before anything is posted in the branches below; high importance
        // lets the call notification alert the user.
        strategy.createChannelIfNeeded(nm = notificationManager, "channel_12", "Skylex Call Channel", NotificationManager.IMPORTANCE_HIGH)
        if (callsInteractor.getCallState() is CurrentCallState.InProgress) {
            // When the call is already in progress, only the strategy update runs and
            // startForeground is not called on this path.
            updateNotification(notificationData)
        } else {
            showNotificationFixed(CALL_NOTIFICATION_ID, newNtf)
        }
    }

    private fun showNotificationFixed(notificationId: Int, notification: Notification) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The old notification with the same id is cancelled first, so the new one replaces it
        // rather than merging with it.
        notificationManager.cancel(notificationId)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // From Android Q on, startForeground takes an explicit foreground-service type,
                // here media playback.
                startForeground(
                            notificationId,
                            notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        )
            } catch (e: Throwable) {
              // If the platform rejects startForeground, the same notification is posted as a
              // plain notification, so the user still sees it but the service is not moved to the
              // foreground.
              notificationManager.notify(notificationId, notification)
            }
        } else {
            startForeground(notificationId, notification)
        }
    }

    private fun showNotification(notificationData: VideoCallNotification) {
        this.videoNotificationData = notificationData
        val strategy = NotificationStrategyStorage.notificationMap[VideoCallNotification::class] as VideoCallStrategy
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Outgoing and in-progress video calls use the strategy's update output; any other state
        // builds a new notification.
        val notification = if (videoCallsInteractor.getVideoCallState() is CurrentVideoCallState.Outcoming ||
            videoCallsInteractor.getVideoCallState() is CurrentVideoCallState.InProgress) {
            strategy.updateNotification(notificationData)
        } else {
            strategy.createNotification(notificationData)
        }
        strategy.createChannelIfNeeded(nm = manager, "channel_13", "Skylex Video Call Channel", NotificationManager.IMPORTANCE_HIGH)

        // Unlike the voice path, the video notification is always posted, whatever the video
        // state.
        showNotificationFixed(VIDEO_CALL_NOTIFICATION_ID, notification)
    }

    private fun updateNotification(notificationData: CallNotification) {
        // The strategy is looked up in the shared map by payload class and cast, so the map must
        // hold a CallStrategy under this key or the cast throws.
        val strategy = NotificationStrategyStorage.notificationMap[CallNotification::class] as CallStrategy
        strategy.updateNotification(notificationData)
    }

    private fun updateNotification(notificationData: VideoCallNotification) {
        val strategy = NotificationStrategyStorage.notificationMap[VideoCallNotification::class] as VideoCallStrategy
        strategy.updateNotification(notificationData)
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
