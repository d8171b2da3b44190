/*
 * Turns Cicerone navigation commands into transactions on the host fragment's child
 * FragmentManager, or into activity starts when a Route supplies an intent. applyCommands flushes
 * pending transactions, rebuilds localStackCopy from the back stack entry names, then runs each
 * command in order. The handlers add or remove keys in that copy as they push or pop, so later
 * commands in the same batch see the intended depth. Tabs switch by hiding and showing fragments
 * tagged with their screen key, and each dialog is shown at most once per tag. Back finishes the
 * activity when the local stack is empty and the last visible fragment is not a dialog.
 */
package com.prilebex.navigation

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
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

open class BaseFragmentNavigator(
    private val fragment: Fragment,
    private val containerId: Int
) : Navigator {

    private val fragmentManager = fragment.childFragmentManager
    /**
     * Mirror of the back stack entry names. It is edited by hand because commit() and
     * popBackStack() run later, and the real back stack would not reflect them yet.
     */
    private var localStackCopy = LinkedList<String?>()

    override fun applyCommands(commands: Array<Command>) {
        // Runs queued transactions first, so copyStackToLocal reads a back stack that includes
        // everything committed by earlier batches.
        fragmentManager.executePendingTransactions()

        copyStackToLocal()

        for (command in commands) applyCommand(command)
    }

    private fun applyCommand(command: Command) {
        Log.d("COMMANDS_TAG", "applyCommand fragments: $command")
        // Commands of any other type match no branch and are ignored.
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
     * Keeps every tab's fragment alive. A key seen for the first time has its fragment added;
     * otherwise the existing fragment is shown, and whatever was visible is hidden. Example: with
     * A visible and B added earlier, a command for B hides A and shows B, while a repeated command
     * for B returns early. Nothing goes on the back stack, and localStackCopy is not touched.
     */
    private fun replaceTab(command: ReplaceTabCommand) {
        val screen = command.screen as Route

        // Only the first visible child is hidden; if several are visible, the rest stay shown.
        val currentVisibleFragment = fragmentManager.fragments.firstOrNull { it.isVisible }
        val nextFragment = fragmentManager.findFragmentByTag(screen.screenKey)

        if (currentVisibleFragment != null && nextFragment != null) {
            if (currentVisibleFragment === nextFragment) {
                return
            }
        }

        val fragmentTransaction = fragmentManager.beginTransaction()

        // A freshly added fragment is visible by default, so only an existing one needs show().
        if (nextFragment == null) {
            fragmentTransaction.add(
                containerId,
                createFragment(screen),
                screen.screenKey
            )
        }

        currentVisibleFragment?.let {
            fragmentTransaction.hide(it)
        }

        nextFragment?.let {
            fragmentTransaction.show(it)
        }

        // Commits synchronously, so the new tab fragment can be found by its tag at once, even by
        // the next command in the same batch.
        fragmentTransaction.commitNowAllowingStateLoss()
    }

    /**
     * Skips the command when any child already carries this screen key as its tag, so repeating it
     * does not stack duplicate dialogs. The cast throws if the route's fragment is not a
     * DialogFragment. Dialogs are never recorded in localStackCopy.
     */
    private fun openDialog(command: OpenDialogCommand) {
        val screenKey = command.screen.screenKey

        if (fragmentManager.fragments.any {
                it.tag == screenKey
            }) {
            return
        }

        (command.screen.fragment as DialogFragment).show(fragmentManager, screenKey)
    }

    /**
     * Adds the new fragment on top without removing the current one, so the previous screen stays
     * in the container underneath. The back stack entry is named by the screen key, so backTo can
     * find it.
     */
    private fun addScreen(command: AddScreenCommand) {
        val screen = command.screen

        val nextFragment = createFragment(screen)

        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction
            .add(
                containerId,
                nextFragment,
                screen.screenKey
            )
            .addToBackStack(screen.screenKey)
            .commit()

        localStackCopy.add(screen.screenKey)
    }

    /**
     * If the last visible child is a dialog, it is dismissed. Otherwise one entry is popped, or
     * the activity finishes when the local stack is empty. If no child is visible at all, nothing
     * happens.
     */
    private fun fragmentBack() {
        if (localStackCopy.size > 0) {
            val currentVisibleFragment =
                fragmentManager.fragments.findLast { it.isVisible } ?: return

            if (currentVisibleFragment is DialogFragment) {
                currentVisibleFragment.dismiss()
            } else {
                fragmentManager.popBackStack()
                // Mirrors the asynchronous pop, so a later Replace or BackTo in the batch counts
                // one entry fewer.
                localStackCopy.removeLast()
            }
        } else {
            val currentVisibleFragment =
                fragmentManager.fragments.findLast { it.isVisible } ?: return

            if (currentVisibleFragment is DialogFragment) {
                currentVisibleFragment.dismiss()
            } else {
                activityBack()
            }
        }
    }

    private fun activityBack() {
        val activity = fragment.activity ?: return

        activity.finishAfterTransition()
    }

    /**
     * A null screen means back to root. Otherwise the stack pops down to the entry named by the
     * key and keeps that entry; a key missing from the local stack clears everything through
     * backToUnexisting.
     */
    private fun backTo(command: BackTo) {
        val screen = command.screen

        if (screen == null) {
            backToRoot()
        } else {
            //Find screen
            val key = screen.screenKey
            val index = localStackCopy.indexOf(key)
            val size = localStackCopy.size

            if (index != -1) {
                // Removes the entries above the target. Example: with [A, B, C] and target A,
                // index is 0 and size is 3, so the loop runs for i = 1 and 2. That removes C and B
                // and leaves [A], matching popBackStack with flags 0, which keeps A itself.
                for (i in 1 until size - index) {
                    localStackCopy.removeLast()
                }

                fragmentManager.popBackStack(screen.screenKey, 0)
            } else {
                backToUnexisting(screen as Route)
            }
        }
    }

    /**
     * If the route yields an intent, this starts that activity and finishes the current one;
     * otherwise it replaces within the container. It does nothing when the host fragment has no
     * activity.
     */
    private fun activityReplace(command: Replace) {
        val activity = fragment.activity ?: return

        val screen = command.screen as Route
        val activityIntent = screen.getActivityIntent(activity)

        // Replace activity
        if (activityIntent != null) {
            val options = createStartActivityOptions(screen)
            checkAndStartActivity(screen, activityIntent, options)
            activity.finishAfterTransition()
        } else {
            fragmentReplace(command)
        }
    }

    /**
     * With a non-empty stack, this pops the top entry and pushes the new screen, keeping the
     * depth: [A, B] becomes [A, C]. With an empty stack, it swaps the root fragment without a back
     * stack entry, so Back from it finishes the activity.
     */
    private fun fragmentReplace(command: Replace) {
        val screen = command.screen as Route
        val nextFragment = createFragment(screen)

        if (localStackCopy.size > 0) {
            //Replace
            fragmentManager.popBackStack()
            localStackCopy.removeLast()

            val fragmentTransaction = fragmentManager.beginTransaction()

            val currentFragment = fragmentManager.findFragmentById(containerId)
            setupFragmentTransaction(
                command,
                currentFragment,
                nextFragment,
                fragmentTransaction,
                screen
            )
            screen.animation?.let { animation ->
                fragmentTransaction.setCustomAnimations(
                    animation.enter,
                    animation.exit,
                    animation.popEnter,
                    animation.popExit
                )
            }
            fragmentTransaction
                .replace(containerId, nextFragment, screen.screenKey)
                .addToBackStack(screen.screenKey)
                .commit()

            localStackCopy.add(screen.screenKey)
        } else {
            val fragmentTransaction = fragmentManager.beginTransaction()

            //Just perform forward in empty activity
            screen.animation?.let { animation ->
                fragmentTransaction.setCustomAnimations(
                    animation.enter,
                    animation.exit,
                    animation.popEnter,
                    animation.popExit
                )
            }
            val currentFragment = fragmentManager.findFragmentById(containerId)
            setupFragmentTransaction(
                command,
                currentFragment,
                nextFragment,
                fragmentTransaction,
                screen
            )
            fragmentTransaction
                .replace(containerId, nextFragment, screen.screenKey)
                .commit()
        }
    }

    /**
     * Starts a new activity on top of the current one when the route yields an intent, leaving the
     * current one running; otherwise it pushes a fragment.
     */
    private fun activityForward(command: Forward) {
        val activity = fragment.activity ?: return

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
     * Replaces the container content and records it under the screen key, so Back restores the
     * previous fragment and backTo can target it by name.
     */
    private fun fragmentForward(command: Forward) {
        val screen = command.screen as Route
        val nextFragment = createFragment(screen)
        val fragmentTransaction = fragmentManager.beginTransaction()
        val currentFragment = fragmentManager.findFragmentById(containerId)
        setupFragmentTransaction(command, currentFragment, nextFragment, fragmentTransaction, screen)
        // Custom animations apply only to operations added after this call, so it must come before
        // replace().
        screen.animation?.let { animation ->
            fragmentTransaction.setCustomAnimations(
                animation.enter,
                animation.exit,
                animation.popEnter,
                animation.popExit
            )
        }
        fragmentTransaction
            .replace(containerId, nextFragment, screen.screenKey)
            .addToBackStack(screen.screenKey)
            .commit()

        // Recorded by hand, because commit() has not yet run when the next command in the batch
        // reads the stack.
        localStackCopy.add(screen.screenKey)
    }

    /**
     * Returns the route's fragment, or throws when it is null, so callers always get a non-null
     * fragment.
     */
    private fun createFragment(screen: Route) =
        screen.fragment ?: errorWhileCreatingScreen(screen)

    private fun backToRoot() {
        // A null name with INCLUSIVE pops every entry, leaving only fragments that were added
        // without a back stack entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        localStackCopy.clear()
    }

    /**
     * Entry names are nullable in FragmentManager, which is why the copy holds String?.
     */
    private fun copyStackToLocal() {
        localStackCopy = LinkedList()
        val stackSize = fragmentManager.backStackEntryCount
        for (i in 0 until stackSize) {
            localStackCopy.add(fragmentManager.getBackStackEntryAt(i).name)
        }
    }

    /**
     * Starts the activity only if some installed activity resolves the intent. Otherwise it goes
     * to unexistingActivity, which does nothing, so the start is silently dropped.
     */
    private fun checkAndStartActivity(screen: Route, activityIntent: Intent, options: Bundle?) {
        val activity = fragment.activity ?: return

        // Check if we can start activity
        if (activityIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(activityIntent, options)
        } else {
            unexistingActivity(screen, activityIntent)
        }
    }

    private fun unexistingActivity(screen: Route, activityIntent: Intent) {
        // Do nothing
    }

    /**
     * Empty, so a fragment transaction gets no setup beyond the route's animation.
     */
    private fun setupFragmentTransaction(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment,
        fragmentTransaction: FragmentTransaction,
        route: Route
    ) {
        // Do nothing
    }

    /**
     * Always null, so activities start with default options.
     */
    private fun createStartActivityOptions(route: Route): Bundle? {
        return null
    }

    private fun backToUnexisting(screen: Route) {
        backToRoot()
    }

    /**
     * Returning Nothing lets createFragment use this on the right of the elvis operator and still
     * have a non-null result type.
     */
    private fun errorWhileCreatingScreen(screen: Route): Nothing {
        throw RuntimeException("Can't create a screen: " + screen.screenKey)
    }
}
