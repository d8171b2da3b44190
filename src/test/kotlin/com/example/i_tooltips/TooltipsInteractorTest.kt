/*
 * Checks on Robolectric that tooltip flags persist in SharedPreferences through TooltipsStorage. A
 * fresh interactor over the same preferences sees what an earlier one marked as shown, and the
 * logout listener brings the user's tooltips back.
 */
package com.example.i_tooltips

import android.content.Context
import com.google.gson.Gson
import com.prilebex.database.tooltips.TooltipsStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TooltipsInteractorTest {

    /**
     * Every interactor in the test shares this one preferences file, so a newly built interactor
     * stands for a later app start.
     */
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("tooltips", Context.MODE_PRIVATE)
    private fun interactor(repository: TooltipsRepository = TooltipsRepository(TooltipsStorage(Gson(), preferences))) =
        TooltipsInteractor(repository)

    @Test
    fun eachTooltipShowsOnceUntilLogout() = runBlocking {
        val repository = TooltipsRepository(TooltipsStorage(Gson(), preferences))
        val tooltips = interactor(repository)
        assertTrue(tooltips.needShowUserInstructionTooltips)
        // Marking only the support tooltip clears that flag, but the user's instruction tooltips
        // stay pending until the search one is marked too.
        tooltips.setSupportTooltipForUserShown()
        assertFalse(tooltips.needShowForUserSupportTooltip)
        assertTrue(tooltips.needShowUserInstructionTooltips)
        tooltips.setSearchTooltipForUserShown()
        // stored, so a later start doesn't show them again; the attorney's stay unshown
        assertFalse(interactor().needShowUserInstructionTooltips)
        assertTrue(interactor().needShowAttorneyInstructionTooltips)

        // Logout goes through the same repository, and the first interactor sees the reset without
        // being rebuilt.
        TooltipsLogoutListener(repository).onLogout()
        assertTrue(tooltips.needShowForUserSupportTooltip && tooltips.needShowForUserSearchTooltip)
    }
}
