/*
 * Extension helpers that let an activity show over the lock screen and wake the display, and that
 * undo this. On API 27 and above the activity-level setters are used; below that, the equivalent
 * window flags are used. Turning on also asks the keyguard to dismiss itself on API 26 and above,
 * while turning off makes no keyguard call.
 */
package com.prilebex.skylex_app.features.main

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

@Suppress("DEPRECATION")
fun Activity.turnScreenOnAndKeyguardOff() {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
    setShowWhenLocked(true)
    setTurnScreenOn(true)
  } else {
    window.addFlags(
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    )
  }

  val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // With a null callback, nothing reports whether the dismissal succeeded or was cancelled.
    keyguardManager.requestDismissKeyguard(this, null)
  }
}

@Suppress("DEPRECATION")
fun Activity.turnScreenOffAndKeyguardOn() {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
    setShowWhenLocked(false)
    setTurnScreenOn(false)
  } else {
    window.clearFlags(
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    )
  }
}
