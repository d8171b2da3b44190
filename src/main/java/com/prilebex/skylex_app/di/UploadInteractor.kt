/*
 * Registers file upload and download wiring in Koin, each as a lazily created singleton.
 * DownloadInteractor and UploadFeatureRequestImpl therefore receive the same
 * FileDownloadingProgressChannel instance.
 */
package com.prilebex.skylex_app.di

import com.example.i_upload.DownloadInteractor
import com.example.i_upload.FileDownloadingProgressChannel
import com.example.i_upload.FileUploadingProgressChannel
import com.example.i_upload.UploadFeatureRequest
import com.example.i_upload.UploadInteractor
import com.google.firebase.storage.FirebaseStorage
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.i_messages.MessagesInteractor
import com.prilebex.skylex_app.mediator.UploadFeatureRequestImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val uploadInteractor = module {
    // The download channel is declared further down, but Koin resolves dependencies when first
    // requested, so order inside the block does not matter.
    single<UploadFeatureRequest> {
        UploadFeatureRequestImpl(
            androidContext(),
            get<DispatchersProvider>(),
            get<MessagesInteractor>(),
            get<FileDownloadingProgressChannel>()
        )
    }
    single { FileUploadingProgressChannel() }
    single { FileDownloadingProgressChannel() }

    // FirebaseStorage must be bound elsewhere in the container, or resolving this throws.
    single { UploadInteractor(get<FirebaseStorage>(), get<UploadFeatureRequest>()) }
    single { DownloadInteractor(get<FileHelper>(), get<FileDownloadingProgressChannel>(), get<UploadFeatureRequest>(), get<DispatchersProvider>()) }
}
