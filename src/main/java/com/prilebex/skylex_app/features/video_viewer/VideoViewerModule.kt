/*
 * Registers with Koin a per-request SensorOrientationHelper and a VideoViewerVm built from a
 * caller-supplied attachment parameter.
 */
package com.prilebex.skylex_app.features.video_viewer

import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val videoViewerModule = module {
    factory { SensorOrientationHelper(androidContext()) }

    viewModel { (attachment: VideoChatAttachment) -> VideoViewerVm(attachment) }
}
