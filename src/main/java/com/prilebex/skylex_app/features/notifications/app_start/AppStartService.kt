/*
 * An unbound service that asks the system to restart it. When it is destroyed or its task is
 * removed, it sends the start action to AppStartReceiver, which then calls
 * SkylexApp.startApplicationService again.
 */
package com.prilebex.skylex_app.features.notifications.app_start

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.prilebex.base.log.SkylexLog

class AppStartService: Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY lets the system recreate the service after killing it, passing a null
        // intent to onStartCommand.
        return START_STICKY
    }

    override fun onCreate() {
        SkylexLog.log("AppStartService onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        SkylexLog.log("AppStartService destroyed")
        sendIntent()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        SkylexLog.log("AppStartService onTaskRemoved")
        sendIntent()
        super.onTaskRemoved(rootIntent)
    }

    private fun sendIntent(){
        AppStartReceiver.start(this)
    }
}
