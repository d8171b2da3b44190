/*
 * Koin module whose viewModel factory builds SelectFileVm, resolving ImageNormalizer and
 * PictureProvider from the Koin graph at creation time.
 */
package com.prilebex.skylex_app.features.select_file

import com.prilebex.base.utils.file.ImageNormalizer
import com.prilebex.base.utils.file.PictureProvider

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val selectFileModule = module {

    scope<SelectFileTypeDialog> {
        scoped { }
    }

    viewModel {
        SelectFileVm(
            imageNormalizer = get<ImageNormalizer>(),
            pictureProvider = get<PictureProvider>()
        )
    }

}
