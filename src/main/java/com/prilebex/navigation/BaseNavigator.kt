/*
 * Carries out navigation commands for one activity, turning each into an activity start or a
 * fragment transaction in a single container. applyCommands first flushes pending transactions and
 * copies the back stack names into localStackCopy, then handles each command in order. Every
 * handler that pushes or pops the back stack also updates that copy, because commits run later and
 * the fragment manager's own count would lag within a batch. Routes supply the fragment, the
 * optional activity intent, the key used as both tag and back stack name, and the animation.
 */
package com.prilebex.navigation

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.prilebex.navigation.commands.AddScreenCommand
import com.prilebex.navigation.commands.OpenDialogCommand
import com.prilebex.navigation.commands.ReplaceTabCommand

import java.util.LinkedList

import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.commands.Back
import ru.terrakok.cicerone.commands.BackTo
import ru.terrakok.cicerone.commands.Command
import ru.terrakok.cicerone.commands.Forward
import ru.terrakok.cicerone.commands.Replace

open class BaseNavigator(
    private val activity: FragmentActivity,
    private val containerId: Int
) :
    Navigator {

    private val fragmentManager: FragmentManager = activity.supportFragmentManager
    /**
     * Back stack entry names, oldest first, matching what the fragment manager will hold once this
     * batch's commits run; an entry is null when its back stack entry has no name.
     */
    private var localStackCopy = LinkedList<String?>()

    override fun applyCommands(commands: Array<out Command>) {
        // Flushes earlier commits so the copy made next starts from the real back stack.
        fragmentManager.executePendingTransactions()
        copyStackToLocal()
        for (command in commands) applyCommand(command)
    }

    private fun applyCommand(command: Command) {
        Log.d("COMMANDS_TAG", "applyCommand base: $command")
        // Commands of any other type are ignored.
        when (command) {
            is Forward -> activityForward(command)
            is Replace -> activityReplace(command)
            is BackTo -> backTo(command)
            is Back -> fragmentBack()
            is OpenDialogCommand -> openDialog(command)
            is ReplaceTabCommand -> replaceTab(command)
            is AddScreenCommand -> addScreen(command)
        }
    }

    /**
     * Switches tabs by hiding and showing fragments instead of replacing them, so each tab keeps
     * its state, and nothing goes on the back stack. For example, with A visible and B never
     * opened, B is added and A hidden; switching back to A then hides B and shows A.
     */
    private fun replaceTab(command: ReplaceTabCommand) {
        val route = command.screen as Route
        val currentFragment = fragmentManager.fragments.firstOrNull { it.isVisible }
        val newFragment = fragmentManager.findFragmentByTag(route.screenKey)

        // The selected tab is already showing.
        if (currentFragment != null && newFragment != null && currentFragment === newFragment) return

        val transaction = fragmentManager.beginTransaction()
        if (newFragment == null) {
            // A newly added fragment is shown by default, so only the old one needs hiding.
            transaction.add(containerId, createFragment(route), route.screenKey)
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment)
        }
        if (newFragment != null) {
            transaction.show(newFragment)
        }
        transaction.commit()
    }

    private fun openDialog(command: OpenDialogCommand) {
        val route: Route = command.screen
        val screenKey = route.screenKey
        // A fragment with the same tag means this dialog is already open, so a second one is not
        // stacked on it.
        val exists = fragmentManager.fragments.any { it.tag == screenKey }
        if (exists) return

        val fragment = route.fragment
        // The route's fragment must be a non-null DialogFragment, or this cast throws. Dialogs
        // stay off the back stack, so the local copy is not changed.
        val dialog = fragment as DialogFragment
        dialog.show(fragmentManager, screenKey)
    }

    private fun addScreen(command: AddScreenCommand) {
        val route: Route = command.screen
        val fragment = createFragment(route)
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Adds on top of the current fragment instead of replacing it, so the fragment below stays
        // in the container, and records a back stack entry named by the key.
        fragmentTransaction
            .add(containerId, fragment, route.screenKey)
            .addToBackStack(route.screenKey)
            .commit()
        localStackCopy.add(route.screenKey)

    }

    /**
     * Closes the topmost visible fragment. A dialog is dismissed at any stack depth; otherwise one
     * back stack entry is popped, or, with an empty stack, the activity finishes. With no visible
     * fragment nothing happens.
     */
    private fun fragmentBack() {
        if (localStackCopy.size > 0) {
            val currentFragment =
                fragmentManager.fragments.findLast { it.isVisible }
            if (currentFragment != null) {
                if (currentFragment is DialogFragment) currentFragment.dismiss()
                else {
                    fragmentManager.popBackStack()
                    localStackCopy.removeLast()
                }
                return
            }
        } else {
            val currentFragment =
                fragmentManager.fragments.findLast { it.isVisible }
            if (currentFragment != null) {
                if (currentFragment is DialogFragment) currentFragment.dismiss()
                else {
                    activityBack()
                }
            }

        }
    }

    /**
     * Finishes the activity when there is nowhere to go back.
     */
    private fun activityBack() {
        activity.finishAfterTransition()
    }

    /**
     * A null screen means back to the root; otherwise the target is the first matching key in the
     * local copy.
     */
    private fun backTo(command: BackTo) {
        val screen = command.screen
        if (screen == null) backToRoot()
        else {
            val screenKey = screen.screenKey
            val index = localStackCopy.indexOf(screenKey)
            val size = localStackCopy.size

            if (index != -1) {
                // Drops the entries above the target: with size 4 and index 1 the loop runs twice,
                // leaving two entries with the target on top.
                for (i in 1 until size - index) {
                    localStackCopy.removeLast()
                }
                // Flag 0 pops down to the named entry but keeps it.
                fragmentManager.popBackStack(screenKey, 0)
            } else {
                // An unknown target falls back to clearing the whole stack.
                backToUnexisting(screen as Route)
            }
        }
    }

    private fun activityReplace(command: Replace) {
        val screen = command.screen as Route
        val activityIntent = screen.getActivityIntent(activity)

        // Replace screen by the new activity
        if (activityIntent != null) {
            checkAndStartActivity(screen, activityIntent, createStartActivityOptions(screen))
            // The current activity finishes after the start attempt, so the new one takes its
            // place.
            activity.finishAfterTransition()
        } else {
            fragmentReplace(command)
        }
    }

    private fun fragmentReplace(command: Replace) {
        val screen = command.screen as Route
        val nextFragment = createFragment(screen)
        // With entries present, the top entry is popped and the new fragment is pushed under its
        // own key, so the depth stays the same: replacing within [A, B] with C gives [A, C].
        if (localStackCopy.size > 0) {
            fragmentManager.popBackStack()
            localStackCopy.removeLast()

            val fragmentTransaction = fragmentManager.beginTransaction()
            setupFragmentTransaction(
                command,
                fragmentManager.findFragmentById(containerId),
                nextFragment,
                fragmentTransaction,
                screen
            )
            val animation = screen.animation
            if (animation != null) {
                // Custom animations apply only to operations added after this call, so they are
                // set before replace.
                fragmentTransaction.setCustomAnimations(
                    animation.enter, animation.exit, animation.popEnter,
                    animation.popExit
                )
            }

            fragmentTransaction
                .replace(containerId, nextFragment, screen.getScreenKey())
                .addToBackStack(screen.getScreenKey())
                .commit()
            localStackCopy.add(screen.getScreenKey())
        } else {
            val fragmentTransaction = fragmentManager.beginTransaction()
            val animation = screen.animation
            if (animation != null) {
                fragmentTransaction.setCustomAnimations(
                    animation.enter, animation.exit, animation.popEnter,
                    animation.popExit
                )
            }
            setupFragmentTransaction(
                command,
                fragmentManager.findFragmentById(containerId),
                nextFragment,
                fragmentTransaction,
                screen
            )

            // With an empty stack the root fragment is swapped without a back stack entry, so a
            // later Back finishes the activity.
            fragmentTransaction
                .replace(containerId, nextFragment, screen.getScreenKey())
                .commit()
        }
    }


    private fun activityForward(command: Forward) {
        val screen = command.screen as Route
        val activityIntent = screen.getActivityIntent(activity)

        // Start activity
        if (activityIntent != null) {
            val options = createStartActivityOptions(screen)
            checkAndStartActivity(screen, activityIntent, options)
        } else {
            fragmentForward(command)
        }
    }

    /**
     * Performs [Forward] transition the fragment way
     *
     * @param command Forward command to execute
     */
    private fun fragmentForward(command: Forward) {
        val screen =
            command.screen as Route
        val nextFragment =
            createFragment(screen)
        val fragmentTransaction = fragmentManager.beginTransaction()
        setupFragmentTransaction(
            command,
            fragmentManager.findFragmentById(containerId),
            nextFragment,
            fragmentTransaction,
            screen
        )

        val animation = screen.animation
        if (animation != null) {
            fragmentTransaction.setCustomAnimations(
                animation.enter, animation.exit, animation.popEnter,
                animation.popExit
            )
        }

        // Replace removes the current fragment from the container; the back stack entry lets a pop
        // restore it.
        fragmentTransaction
            .replace(containerId, nextFragment, screen.getScreenKey())
            .addToBackStack(screen.getScreenKey())
            .commit()
        localStackCopy.add(screen.getScreenKey())
    }

    private fun createFragment(screen: Route): Fragment {
        // Throws when the route gives no fragment; errorWhileCreatingScreen returns Nothing, so it
        // fits the elvis branch.
        return screen.fragment ?: errorWhileCreatingScreen(screen)
    }

    /**
     * Performs [BackTo] command transition to root of the current screen chain
     */
    private fun backToRoot() {
        // A null name with the inclusive flag pops every entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        localStackCopy.clear()
    }

    private fun copyStackToLocal() {
        localStackCopy = LinkedList()
        val stackSize = fragmentManager.backStackEntryCount
        // Index 0 is the oldest entry, so the list ends with the top of the stack.
        for (i in 0 until stackSize) localStackCopy.add(fragmentManager.getBackStackEntryAt(i).name)
    }

    private fun checkAndStartActivity(screen: Route, activityIntent: Intent, options: Bundle?) {
        // Check if we can start activity
        if (activityIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(activityIntent, options)
        } else {
            unexistingActivity(screen, activityIntent)
        }
    }

    private fun backToUnexisting(screen: Route) {
        // The screen is not used, so an unknown target always leads to the root.
        backToRoot()
    }

    private fun errorWhileCreatingScreen(screen: Route): Nothing {
        throw RuntimeException("Can't create a screen: " + screen.screenKey)
    }

    /**
     * Start options for [Forward] and [Replace] activity transitions; none are used.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun createStartActivityOptions(screen: Route): Bundle? {
        return null
    }

    /**
     * Called before **fragment** transition commit; does nothing.
     *
     * @param command             Current navigation command. Will be [Forward] or [Replace]
     * @param currentFragment     Current fragment in container. May be null
     * @param nextFragment        Next screen fragment
     * @param fragmentTransaction Fragment transaction
     */
    @Suppress("UNUSED_PARAMETER")
    private fun setupFragmentTransaction(
        command: Command?,
        currentFragment: Fragment?,
        nextFragment: Fragment?,
        fragmentTransaction: FragmentTransaction?,
        screen: Route?
    ) {
    }

    /**
     * Called when there is an attempt to start an Activity that does not exist.
     *
     * @param screen         screen
     * @param activityIntent activity intent
     */
    @Suppress("UNUSED_PARAMETER")
    private fun unexistingActivity(screen: Route, activityIntent: Intent?) {
    }

}
