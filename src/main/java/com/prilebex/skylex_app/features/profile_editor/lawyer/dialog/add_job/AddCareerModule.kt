/*
 * Registers Koin factories for the add-career dialog. The years provider is built with the Android
 * context, and the input validator takes no arguments. Each injection receives a new instance.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job

import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.provider.LawyerAddCareerYearsProvider
import com.prilebex.skylex_app.features.profile_editor.lawyer.dialog.add_job.validator.LawyerAddCareerInputValidator
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val lawyerAddCareerModule = module {

    factory {
        LawyerAddCareerYearsProvider(
            context = androidContext()
        )
    }

    factory {
        LawyerAddCareerInputValidator()
    }
}
