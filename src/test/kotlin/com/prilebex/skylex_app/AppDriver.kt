package com.prilebex.skylex_app

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.auth.PhoneAuthProvider
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.auth.attorney.AttorneyFragment
import com.prilebex.skylex_app.features.auth.confirm_code.ConfirmCodeFragment
import com.prilebex.skylex_app.features.auth.login.LoginFragment
import com.prilebex.skylex_app.features.auth.onboarding.OnboardingFragment
import com.prilebex.skylex_app.features.auth.user_name.UserNameFragment
import com.prilebex.skylex_app.features.auth.welcome.FragmentWelcome
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.main_flow.MainFlowFragment
import com.prilebex.skylex_app.mediator.InstructionProvider
import com.prilebex.skylex_app.mediator.UserProfileEditorProvider
import com.prilebex.skylex_app.mediator.UserProfileProvider
import java.time.Duration
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Drives the app as a user does, for tests that name SkylexApp in their @Config: starts MainActivity with an intent,
 * runs the main looper while the app's background work finishes, finds views on the top screen, types and taps.
 */
class AppDriver {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    /** Starts MainActivity as the launcher does (or with [intent]) and waits past the splash. */
    fun start(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): AppDriver {
        System.setProperty(CallsServerRedirect.SETTING, "local")
        reinjectMediators()
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle()
        return this
    }

    /** Runs the main looper, letting background coroutines post back, until [until] holds or [millis] pass. */
    fun settle(millis: Long = 1500, until: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return true
            Thread.sleep(30)
        }
        shadowOf(getMainLooper()).idle()
        return until()
    }

    /** Waits until the visible screen is a [T] and gives it. */
    inline fun <reified T : Fragment> screen(millis: Long = 5000): T {
        settle(millis) { top() is T }
        return top() as? T ?: error("expected ${T::class.simpleName}, shown: ${top()?.javaClass?.name}")
    }

    fun top(): Fragment? = top(activity.supportFragmentManager)

    private fun top(manager: FragmentManager): Fragment? =
        manager.fragments.lastOrNull { it.isVisible }?.let { top(it.childFragmentManager) ?: it }

    fun <V : View> view(id: Int): V = (top()?.view?.findViewById<V>(id) ?: activity.findViewById(id))
        ?: error("no view ${activity.resources.getResourceEntryName(id)} on ${top()?.javaClass?.simpleName}")

    fun click(id: Int): AppDriver {
        view<View>(id).performClick()
        settle(300)
        return this
    }

    fun type(id: Int, text: String): AppDriver {
        view<EditText>(id).setText(text)
        settle(200)
        return this
    }

    /** Taps the row or button that shows [text] on the top screen (or in [root]). */
    fun tap(text: String, root: View? = top()?.view): AppDriver {
        settle(3000) { find(root, text) != null }
        var view: View? = find(root, text) ?: error("no \"$text\" in ${texts()}")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        settle(300)
        return this
    }

    private fun find(view: View?, text: String): View? = when {
        view == null || !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The texts shown on the top screen. */
    fun texts(): List<String> = mutableListOf<String>().also { out -> top()?.view?.let { collect(it, out) } }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Closes the activity as the user leaving the app does; [start] opens it again in the same process. */
    fun finish(): AppDriver {
        controller.pause().stop().destroy()
        settle(300)
        return this
    }

    /**
     * Signs a new user up through the screens: onboarding's Skip, the phone number (US, ten digits), the SMS code
     * the Auth stand-in "sent", then for a client the name; an attorney leaves the app at the name screen, and on the
     * next start says they are an attorney before the name. Ends in the main flow after the welcome screen (both
     * shown only on the app's first sign-up), with the first-run walkthrough soon on top.
     */
    fun signUp(phone: String = "20255501${10 + signUps++}", firstName: String = "Ann", lastName: String = "Lee", attorney: Boolean = false): AppDriver {
        settle(5000) { top() is OnboardingFragment || top() is LoginFragment }
        if (top() is OnboardingFragment) click(R.id.button_skip)
        screen<LoginFragment>()
        type(R.id.et_phone, phone).click(R.id.btn_verify)
        screen<ConfirmCodeFragment>()
        settle(1000) { PhoneAuthProvider.sentCode("+1$phone") != null }
        val code = PhoneAuthProvider.sentCode("+1$phone") ?: error("no code sent to +1$phone")
        listOf(R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5, R.id.et_code_6)
            .forEachIndexed { i, id -> view<EditText>(id).setText(code[i].toString()) }
        click(R.id.btn_send_code)
        screen<UserNameFragment>()
        if (attorney) {
            finish().start()
            screen<AttorneyFragment>()
            click(R.id.urv_attorney).click(R.id.btn_next)
            screen<UserNameFragment>()
        }
        type(R.id.et_first_name, firstName).type(R.id.et_last_name, lastName).click(R.id.btn_finish)
        settle(5000) { top() is FragmentWelcome || find<MainFlowFragment>() != null }
        if (top() is FragmentWelcome) click(R.id.btn_welcome)
        settle(5000) { find<MainFlowFragment>() != null }
        return this
    }

    companion object {
        /** Sign-ups in this JVM, to give each a new default number: the stand-ins keep their users for the run. */
        private var signUps = 0
    }

    /** The added fragment of type [T], at any depth. */
    inline fun <reified T : Fragment> find(): T? = all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull()

    fun all(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
}

/**
 * Robolectric keeps Kotlin objects from one test to the next while each test starts Koin anew, so the app's mediator
 * objects would keep the UserInteractor (and so the user) of the first test that used them: give them this test's.
 */
private fun reinjectMediators() {
    val userInteractor = KoinContextHandler.get().get<UserInteractor>()
    listOf(InstructionProvider, UserProfileProvider, UserProfileEditorProvider).forEach { mediator ->
        val lazy = mediator.javaClass.getDeclaredField("userInteractor\$delegate").apply { isAccessible = true }.get(mediator)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, userInteractor)
    }
}
