/*
 * Registers a single AuthInteractor in Koin, wiring the auth service, the activity holder and six
 * logout listeners looked up by string qualifiers. Each qualifier name must match a named
 * definition in some other module, or Koin throws when this singleton is first resolved.
 */
package com.prilebex.skylex_app.di

import com.prilebex.base.logout.LogoutListener
import com.prilebex.i_auth.AuthInteractor
import org.koin.core.qualifier.named
import org.koin.dsl.module

val authInteractorModule = module {
    single {
        // Listeners are resolved before the other dependencies
        val userLogoutListener: LogoutListener = get(named("user_logout_listener"))
        val messagesLogoutListener: LogoutListener = get(named("messages_logout_listener"))
        val roomsLogoutListener: LogoutListener = get(named("rooms_logout_listener"))
        val callsLogoutListener: LogoutListener = get(named("calls_logout_listener"))
        val tooltipLogoutListener: LogoutListener = get(named("tooltip_logout_listener"))
        val contactsLogoutListener: LogoutListener = get(named("contacts_logout_listener"))
        AuthInteractor(
            auth = get(),
            activityHolder = get(),
            logoutListeners = listOf(
                userLogoutListener,
                roomsLogoutListener,
                messagesLogoutListener,
                callsLogoutListener,
                tooltipLogoutListener,
                contactsLogoutListener,
            )
        )
    }
}
