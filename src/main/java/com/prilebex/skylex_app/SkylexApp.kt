/*
 * Sets up process-wide services, but only in the app's main process: Firebase, App Check,
 * Crashlytics, Koin dependency injection, time-zone data, call receivers and a background start
 * service. Koin must be started before any injected field is read, because those fields are lazy
 * delegates resolved on first access. Activity lifecycle callbacks keep shared holders of the
 * current activity and chat room matched to what is on screen. When the process stops or is
 * destroyed, or an activity is about to be destroyed, the app start receiver is started again.
 */
package com.prilebex.skylex_app

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.threetenabp.AndroidThreeTen
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.message.MessageController
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.i_calls.CallsInteractor
import com.prilebex.skylex_app.base.utils.EmptyActivityLifecycleCallbacks
import com.prilebex.skylex_app.di.koinModules
import com.prilebex.skylex_app.features.chat.data.CurrentChatRoomHolder
import com.prilebex.skylex_app.features.notifications.CallActionReceiver
import com.prilebex.skylex_app.features.notifications.NotificationDeleteReceiver
import com.prilebex.skylex_app.features.notifications.VideoCallActionReceiver
import com.prilebex.skylex_app.features.notifications.app_start.AppStartReceiver
import com.prilebex.skylex_app.features.notifications.app_start.AppStartService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class SkylexApp : MultiDexApplication(), Configuration.Provider {

    /**
     * Each injected field is looked up in Koin the first time it is read, so none of them may be
     * touched before initKoin has run.
     */
    private val activityHolder: CurrentActivityHolder by inject()
    private val messageController: MessageController by inject()
    private val notificationDeleteReceiver: NotificationDeleteReceiver by inject()
    private val newCallReceiver: CallActionReceiver by inject()
    private val newVideoCallReceiver: VideoCallActionReceiver by inject()
    private val currentChatHolder: CurrentChatRoomHolder by inject()
    private val callsInteractor: CallsInteractor by inject()

    override fun onCreate() {
        super.onCreate()
        // Any other process of this app also runs onCreate. Returning here skips all setup in
        // those processes, so appContext is never set there.
        if (!isOnMainProcess()) return
        appContext = this
        // This runs before initAppCheck and initCrashlytics, because both of them get their
        // instances through getInstance.
        FirebaseApp.initializeApp(this)

        initAppCheck()
        initCrashlytics()
        initKoin()
        SkylexLog.log("package: $packageName")

        initActivityHolder()
        AndroidThreeTen.init(this)

        // This is the first read of these injected receivers, so it has to come after initKoin.
        newCallReceiver.start()
        newVideoCallReceiver.start()

        // onCreate does not wait for initClient, and nothing here catches its failures.
        GlobalScope.launch {
            callsInteractor.initClient()
        }
        startApplicationService()

        // Restart the app start receiver when the process goes to background or is destroyed
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                SkylexLog.log("ap stop")
                AppStartReceiver.start(this@SkylexApp)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                SkylexLog.log("ap destroy")
                AppStartReceiver.start(this@SkylexApp)
            }
        })
    }

    // WorkManager Configuration Provider
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.DEBUG)
            .setWorkerFactory(SkylexWorkersFactory())
            .build()

    // ── DI ───────────────────────────────────────────────────────────────────

    private fun initKoin() {
        startKoin {
            androidContext(applicationContext)
            modules(koinModules)
        }
    }

    // ── Firebase ─────────────────────────────────────────────────────────────

    private fun initAppCheck() {
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
    }

    private fun initCrashlytics() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCrashlyticsCollectionEnabled(true)
    }

    // ── Activity Lifecycle ────────────────────────────────────────────────────

    private fun initActivityHolder() {
        registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            // The current activity is stored as soon as the activity is created, before it first
            // resumes.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityHolder.currentActivity = activity
            }

            // When one activity replaces another, A is paused before B is resumed. The holder is
            // cleared here and then set to B, so it never keeps a stale activity.
            override fun onActivityPaused(activity: Activity) {
                messageController.cancelAll()
                activityHolder.currentActivity = null
                currentChatHolder.chatRoom = null
                notificationDeleteReceiver.stop()
            }

            // The delete receiver runs only while some activity is in the foreground, because each
            // pause stops it.
            override fun onActivityResumed(activity: Activity) {
                activityHolder.currentActivity = activity
                notificationDeleteReceiver.start()
            }

            override fun onActivityPreDestroyed(activity: Activity) {
                AppStartReceiver.start(this@SkylexApp)
            }
        })
    }

    private fun isOnMainProcess(): Boolean {
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can be null, and orEmpty turns that into false. A match needs both
        // this process id and a process name equal to the package name.
        return activityManager.runningAppProcesses
            .orEmpty()
            .any { it.pid == Process.myPid() && packageName == it.processName }
    }

    companion object {
        /**
         * This is set only in the main process. Reading it anywhere else throws an
         * uninitialized-property exception.
         */
        lateinit var appContext: Context

        fun startApplicationService() {
            try {
                // startService can throw, for example when the app is in the background. The
                // exception is logged here and not passed on to the caller.
                appContext.startService(Intent(appContext, AppStartService::class.java))
            } catch (e: Exception) {
                SkylexLog.log("startApplicationService error: $e")
            }
        }
    }
}
