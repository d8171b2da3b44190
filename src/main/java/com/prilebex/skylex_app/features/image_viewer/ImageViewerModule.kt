/*
 * Registers ImageViewerVm, built from the mode the fragment passes through parametersOf.
 */
package com.prilebex.skylex_app.features.image_viewer

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val imageViewerModule = module {
    viewModel { (mode: ImageViewerMode) -> ImageViewerVm(mode) }
}
