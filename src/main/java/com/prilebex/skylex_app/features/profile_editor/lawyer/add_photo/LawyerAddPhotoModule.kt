/*
 * Registers AddLawyerPhotoVm with Koin, taking the photo path as the single injection parameter.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerAddPhotoModule = module {
    viewModel { (photoPath: String) ->
        AddLawyerPhotoVm(
            photoPath = photoPath
        )
    }
}
