/*
 * Starts the application service through SkylexApp on either the system boot-completed broadcast
 * or its own start action. Any other action or a null intent is only logged. The companion start
 * method sends that start action to this receiver.
 */
package com.prilebex.skylex_app.features.notifications.app_start

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.prilebex.base.log.SkylexLog
import com.prilebex.skylex_app.SkylexApp

class AppStartReceiver : BroadcastReceiver(){
    companion object{
        private const val ACTION_START = "com.prilebex.start"

        /**
         * Sends a broadcast to this receiver carrying only ACTION_START.
         */
        fun start(context: Context) {
            // setClass makes the broadcast explicit, so it is delivered only to this receiver.
            context.sendBroadcast(Intent(ACTION_START).setClass(context, AppStartReceiver::class.java))
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SkylexLog.log("AppStartReceiver onReceive")
        if (intent != null){
            if (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == ACTION_START){
                SkylexLog.log("AppStartReceiver start service")
                SkylexApp.startApplicationService()
            }
        }
    }
}
