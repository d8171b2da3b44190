/*
 * Hosts the app's single fragment container and forwards launch inputs to MainVm. Notification
 * extras, deep-link URIs and shared content are checked on creation and again on each new intent.
 * The view model places screens in R.id.f_content and exposes whether an active call exists, which
 * slides the back-to-call button in or out through BackToCallBtnAnimator. Back presses go to the
 * current BaseFragment first. As the WindowStateToggle, the activity switches the bar colours to
 * black for video calls and restores them afterwards.
 */
package com.prilebex.skylex_app.features.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.google.android.material.button.MaterialButton
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.activity.BaseFlowActivity
import com.prilebex.skylex_app.base.fragment.BaseFragment
import com.prilebex.skylex_app.base.properties.bind
import com.prilebex.skylex_app.base.utils.ext.isMainLauncherIntent
import com.prilebex.skylex_app.features.call.CallFragment
import com.prilebex.skylex_app.features.notifications.NotificationDataExtractor
import com.prilebex.skylex_app.features.notifications.data.NotificationData
import com.prilebex.skylex_app.features.video_call.VideoCallFragment
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MainActivity : BaseFlowActivity(R.layout.activity_main), WindowStateToggle {

  /**
   * The container id is handed to the view model as a Koin parameter, so the view model places
   * screens in the same container this activity declares.
   */
  private val vm: MainVm by viewModel { parametersOf(R.id.f_content) }
  override val containerId = R.id.f_content

  private val backToCallAnimator = BackToCallBtnAnimator()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A non-root instance started by an intent that isMainLauncherIntent accepts finishes at once,
    // before any colours are set.
    if (!isTaskRoot) {
      if (isMainLauncherIntent(intent)) {
        finish()
        return
      }
    }

    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color)
    window.navigationBarColor = ContextCompat.getColor(this, R.color.navigation_bar_color)
  }

  override fun afterCreate(savedInstanceState: Bundle?) {
    initBackStackListener()
    initListeners()
    // The initial screen opens only on a fresh start; after recreation, the fragment manager
    // restores the previous screen itself.
    if (savedInstanceState == null) {
      vm.openInitialScreen()
    }

    checkNotificationData(intent)
    checkDeepLink(intent)
    vm.checkShareDataFromOtherApps(intent)

    bind(vm.state.isActiveCallVisible, ::renderBackToCall)
  }

  override fun onNewIntent(newIntent: Intent?) {
    super.onNewIntent(newIntent)
    checkNotificationData(newIntent)
    checkDeepLink(newIntent)
    vm.checkShareDataFromOtherApps(newIntent)
  }

  override fun onBackPressed() {
    val fragment = supportFragmentManager.findFragmentById(containerId)
    if (fragment == null) {
      super.onBackPressed()
      return
    }

    if (fragment is BaseFragment<*>) {
      // A BaseFragment that reports the press as handled stops the default back action.
      if (!fragment.backPressHandled()) {
        super.onBackPressed()
      }
    }
  }

  private fun initBackStackListener() {
    supportFragmentManager.addOnBackStackChangedListener {
      vm.onBackStackChanged()
    }
    // Called once directly, so the view model sees the starting stack before any change is
    // reported.
    vm.onBackStackChanged()
  }

  internal fun renderBackToCall(isVisible: Boolean) {
    val button = findViewById<MaterialButton>(R.id.btn_back_to_call)
    return backToCallAnimator.show(isVisible, button)
  }

  private fun checkNotificationData(notificationIntent: Intent?) {
    val data: NotificationData = NotificationDataExtractor.extractData(notificationIntent)
    runOnUiThread {
      // The second argument is true when a CallFragment or VideoCallFragment is currently in the
      // container.
      vm.onNewNotification(data,
          supportFragmentManager
              .findFragmentById(containerId) is CallFragment ||
              supportFragmentManager
                  .findFragmentById(containerId) is VideoCallFragment
      )
    }
  }

  private fun checkDeepLink(deepLinkIntent: Intent?) {
    // A null intent, or one without data, yields null, and that null is still forwarded to the
    // view model.
    val data: Uri? = deepLinkIntent?.data
    runOnUiThread { vm.onCheckDeepLink(data) }
  }

  private fun initListeners() {
    findViewById<MaterialButton>(R.id.btn_back_to_call)
        .setOnClickListener { vm.onBackToCallClicked() }

    // After the first layout pass, once the width is known, the button is pushed off screen by its
    // width plus its end margin, the same hidden offset the animator uses. The listener removes
    // itself, so this runs only once.
    val button = findViewById<MaterialButton>(R.id.btn_back_to_call)
    button.viewTreeObserver
        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            button.viewTreeObserver
                .removeOnGlobalLayoutListener(this)
            findViewById<MaterialButton>(R.id.btn_back_to_call).translationX =
                findViewById<MaterialButton>(R.id.btn_back_to_call).width.toFloat() +
                    if (findViewById<MaterialButton>(R.id.btn_back_to_call).layoutParams is ViewGroup.MarginLayoutParams) {
                      val params =
                        findViewById<MaterialButton>(R.id.btn_back_to_call).layoutParams as ViewGroup.MarginLayoutParams
                      MarginLayoutParamsCompat.getMarginEnd(params)
                    } else {
                      0
                    }
          }
        })
  }

  /**
   * returnScreenAfterVideoCall restores the colours that onCreate set.
   */
  override fun setFullScreenForVideoCall() {
    window.statusBarColor = ContextCompat.getColor(this, R.color.black)
    window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
  }

  override fun returnScreenAfterVideoCall() {
    window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_color)
    window.navigationBarColor = ContextCompat.getColor(this, R.color.navigation_bar_color)
  }
}
