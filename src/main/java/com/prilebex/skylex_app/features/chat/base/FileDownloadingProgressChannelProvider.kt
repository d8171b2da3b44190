package com.prilebex.skylex_app.features.chat.base

import com.example.i_upload.FileDownloadingProgressChannel
import org.koin.core.KoinComponent
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the download progress channel per call; a null parameters lambda passes no definition
 * parameters to Koin.
 */
class FileDownloadingProgressChannelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (()-> DefinitionParameters)?
) : ()-> FileDownloadingProgressChannel {
    override fun invoke(): FileDownloadingProgressChannel {
        return component.getKoin().get(qualifier, parameters)
    }
}
