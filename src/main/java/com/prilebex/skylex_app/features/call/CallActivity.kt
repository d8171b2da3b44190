/*
 * Shows the call screen over the lock screen and starts the active call from the launching intent.
 * The intent's notification data is turned into a call or video-call notification. That
 * notification is passed to ActiveCallService, started in the foreground, and the raw data goes to
 * CallActivityVm. onCreate wakes the screen and lifts the keyguard before setting content, and
 * onDestroy reverses both. Through WindowStateToggle, the window bars turn black for video calls
 * and return to the app colors afterwards.
 */
package com.prilebex.skylex_app.features.call

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.prilebex.base.utils.startForegroundServiceSafe
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.activity.BaseFlowActivity
import com.prilebex.skylex_app.features.call.service.ActiveCallService
import com.prilebex.skylex_app.features.main.WindowStateToggle
import com.prilebex.skylex_app.features.main.turnScreenOffAndKeyguardOn
import com.prilebex.skylex_app.features.main.turnScreenOnAndKeyguardOff
import com.prilebex.skylex_app.features.notifications.NotificationDataExtractor
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.notifications.data.SkylexNotification
import com.prilebex.skylex_app.features.notifications.manager.NotificationFactory
import com.prilebex.skylex_app.features.video_call.VideoCallFragment
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CallActivity : BaseFlowActivity ( R.layout.activity_call ) , WindowStateToggle {

    /**
     * The view model is given the same container id that containerId returns, so both work on the
     * one fragment container.
     */
    private val vm : CallActivityVm by viewModel { parametersOf ( R.id.f_container  ) }

    override fun onCreate ( savedInstanceState : Bundle? ) {
        super.onCreate ( savedInstanceState )
        turnScreenOnAndKeyguardOff ()
        setContentView ( R.layout.activity_call )
        checkNotificationData ( intent )
    }

    override fun onDestroy () {
        super.onDestroy()
        turnScreenOffAndKeyguardOn ()
    }

    private fun checkNotificationData ( notificationIntent : Intent ) {
        val data = NotificationDataExtractor.extractData ( notificationIntent )
        val notification = handleNotificationData ( data )
        // For data that is neither CallData nor VideoCallData, the notification is null and the
        // service still starts with a null extra.
        startForegroundServiceSafe ( ActiveCallService :: class.java ) {
            putExtra ( "arg_notification_data" , notification )
        }
        with ( vm ) {
            // The second argument is true when the container already holds a CallFragment or
            // VideoCallFragment. It is false when the container is empty or holds any other
            // fragment.
            onNewNotification (
                data,
                supportFragmentManager.findFragmentById ( containerId  ) is CallFragment
                        || supportFragmentManager.findFragmentById ( containerId  ) is VideoCallFragment,
            )
        }
    }

    override fun setFullScreenForVideoCall () {
        window.apply {
            statusBarColor = ContextCompat.getColor ( this@CallActivity , R.color.black )
            navigationBarColor = ContextCompat.getColor ( this@CallActivity , R.color.black )
        }
    }

    override fun returnScreenAfterVideoCall () {
        window.apply {
            statusBarColor = ContextCompat.getColor ( this@CallActivity , R.color.status_bar_color )
            navigationBarColor = ContextCompat.getColor ( this@CallActivity , R.color.navigation_bar_color )
        }
    }

    /**
     * The caller id, message data and this activity as context go to the matching factory method.
     * Other NotificationData subtypes map to null.
     */
    private fun handleNotificationData ( notificationData : NotificationData ) : SkylexNotification? {
        val notification : SkylexNotification? = when ( notificationData ) {
            is NotificationData.CallData ->
                NotificationFactory.createCallNotification ( notificationData.callerId , notificationData.messageData , this )
            is NotificationData.VideoCallData ->
                NotificationFactory.createVideoCallNotification ( notificationData.callerId , notificationData.messageData , this )
            else -> null
        }
        return notification
    }

    // Back navigation is disabled on the call screen.
    @Suppress ( "DEPRECATION" )
    override fun onBackPressed () {
    }
    override val containerId : Int
        get () = R.id.f_container

}
