/*
 * Registers the login feature's Koin bindings: a LoginVm built from the auth wizard in the scope
 * whose id the caller passes, plus factories for PhoneNumberUtil, PhoneFormatter and
 * PhoneValidator.
 */
package com.prilebex.skylex_app.features.auth.login

import com.prilebex.skylex_app.features.auth.validation.PhoneValidator
import com.prilebex.skylex_app.features.auth.wizard.AuthFlowWizard
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginModule = module {

    // The first parameter is the id of the scope that holds the auth wizard
    viewModel { params ->
        LoginVm(params.component1<String>().let { scope ->
            getKoin().getScope(scope).get<AuthFlowWizard>()
        })
    }

    // A factory binding builds a new PhoneNumberUtil on every injection instead of caching one.
    factory {
        PhoneNumberUtil.createInstance(androidContext())
    }

    factory {
        PhoneFormatter(this.get())
    }

    factory {
        PhoneValidator(this.get())
    }
}
