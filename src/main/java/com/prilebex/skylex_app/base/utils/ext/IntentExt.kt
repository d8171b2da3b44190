package com.prilebex.skylex_app.base.utils.ext

import android.content.Intent

/** True for the intent the launcher starts the app with. */
fun isMainLauncherIntent(intent: Intent?): Boolean =
    intent?.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
