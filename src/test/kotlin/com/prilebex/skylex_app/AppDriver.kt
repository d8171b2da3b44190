package com.prilebex.skylex_app

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.prilebex.i_calls.tokenserver.CallsServerRedirect
import com.prilebex.i_user.UserInteractor
import com.prilebex.skylex_app.features.auth.attorney.AttorneyFragment
import com.prilebex.skylex_app.features.auth.confirm_code.ConfirmCodeFragment
import com.prilebex.skylex_app.features.auth.login.LoginFragment
import com.prilebex.skylex_app.features.auth.onboarding.OnboardingFragment
import com.prilebex.skylex_app.features.auth.user_name.UserNameFragment
import com.prilebex.skylex_app.features.auth.welcome.FragmentWelcome
import com.prilebex.skylex_app.features.chat_rooms.default_chat_rooms.ChatRoomsFragment
import com.prilebex.skylex_app.features.main.MainActivity
import com.prilebex.skylex_app.features.main_flow.MainFlowFragment
import com.prilebex.skylex_app.features.tooltip.user_instruction.UserInstructionFragment
import com.prilebex.skylex_app.mediator.InstructionProvider
import com.prilebex.skylex_app.mediator.UserProfileEditorProvider
import com.prilebex.skylex_app.mediator.UserProfileProvider
import java.time.Duration
import org.koin.core.context.stopKoin
import org.junit.rules.ExternalResource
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
        settle(20000) { top() is OnboardingFragment || top() is LoginFragment }
        if (top() is OnboardingFragment) click(R.id.button_skip)
        screen<LoginFragment>(20000)
        type(R.id.et_phone, phone).click(R.id.btn_verify)
        screen<ConfirmCodeFragment>(20000)
        settle(20000) { PhoneAuthProvider.sentCode("+1$phone") != null }
        val code = PhoneAuthProvider.sentCode("+1$phone") ?: error("no code sent to +1$phone")
        listOf(R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4, R.id.et_code_5, R.id.et_code_6)
            .forEachIndexed { i, id -> view<EditText>(id).setText(code[i].toString()) }
        click(R.id.btn_send_code)
        screen<UserNameFragment>(20000)
        if (attorney) {
            finish().start()
            screen<AttorneyFragment>(20000)
            click(R.id.urv_attorney).click(R.id.btn_next)
            screen<UserNameFragment>(20000)
        }
        type(R.id.et_first_name, firstName).type(R.id.et_last_name, lastName).click(R.id.btn_finish)
        settle(20000) { top() is FragmentWelcome || find<MainFlowFragment>() != null }
        if (top() is FragmentWelcome) click(R.id.btn_welcome)
        settle(20000) { find<MainFlowFragment>() != null }
        return this
    }

    companion object {
        /** Sign-ups in this JVM, to give each a new default number: the stand-ins keep their users for the run. */
        private var signUps = 0

        /** Writes the user document [id] as the app does; [token] is the push token of the user's phone. */
        fun user(id: String, firstName: String = "Bob", lastName: String = "Ray", lawyer: Boolean = false, phone: String = "+1", token: String = "") {
            FirebaseFirestore.getInstance().collection("users").document(id)
                .set(mapOf("first_name" to firstName, "last_name" to lastName, "is_lawyer" to lawyer, "phone" to phone, "fcm_token" to token))
        }

        /** Adds a room of the users [ids] as ChatRoomsInteractor.createChatRoom writes it (type 0 a chat, 1 support, 2 a group); gives its id. */
        fun room(vararg ids: String, type: Int = 0, name: String = ""): String =
            FirebaseFirestore.getInstance().collection("chat_rooms").add(mapOf(
                "last_msg_epoch" to FieldValue.serverTimestamp(), "last_msg" to "", "user_ids" to ids.toList(),
                "users" to ids.associateWith { mapOf("unread_msg_nbr" to 0L) }, "last_msg_type" to 0, "room_type" to type,
                "last_msg_sender" to "", "room_name" to name, "room_avatar" to ""
            )).result.id
    }

    /** The added fragment of type [T], at any depth. */
    inline fun <reified T : Fragment> find(): T? = all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull()

    fun all(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Signs [firstName] [lastName] up with [phone], Bob Ray being the user [bob] ([lawyer], his phone's push [token]),
     * closes the walkthrough and opens the Chats tab, which lists their chat; gives this driver and the chat's room id.
     */
    fun chatWithBob(bob: String, phone: String, firstName: String, lastName: String, lawyer: Boolean = false, token: String = ""): Pair<AppDriver, String> {
        user(bob, lawyer = lawyer, token = token)
        start().signUp(phone, firstName, lastName)
        screen<UserInstructionFragment>().also { click(R.id.btn_close) }
        val room = room(FirebaseAuth.getInstance().currentUser!!.uid, bob)
        view<BottomNavigationView>(R.id.v_bottom_navigation).selectedItemId = R.id.action_chats
        screen<ChatRoomsFragment>()
        settle(3000) { "Bob Ray" in texts() }
        return this to room
    }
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

/**
 * The app-driving tests' rule: the Auth stand-in keeps its user for the whole JVM, so each test starts and ends signed
 * out; Koin, which the app starts, is stopped after each test.
 */
class SignedOutApp : ExternalResource() {
    override fun before() = FirebaseAuth.getInstance().signOut()

    override fun after() {
        FirebaseAuth.getInstance().signOut()
        stopKoin()
    }
}
