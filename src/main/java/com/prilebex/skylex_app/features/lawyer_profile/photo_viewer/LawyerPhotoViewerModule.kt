/*
 * Koin wiring for the photo viewer view model.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.LawyerPhotoViewerMode
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val lawyerPhotoViewerModule = module {
    // Callers must pass the mode as an injection parameter; it is destructured here.
    viewModel { (mode: LawyerPhotoViewerMode) ->
        LawyerPhotoViewerVm(mode)
    }
}
