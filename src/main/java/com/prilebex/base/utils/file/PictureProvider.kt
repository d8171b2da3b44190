package com.prilebex.base.utils.file

import android.content.Context
import android.net.Uri
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.wrapResult
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Gives the camera its target file and resolves picked Uris to file paths off the main thread.
 */
class PictureProvider(
    private val context: Context,
    private val dispatchers: DispatchersProvider,
    private val fileHelper: FileHelper,
) {

    fun createTempImageFile(): File = fileHelper.createTempImageFile()

    suspend fun getFileURIRealPath(uri: Uri): RequestResult<String> = withContext(dispatchers.io()) {
        wrapResult { uri.getFileRealPath(context) }
    }

    suspend fun getImageURIRealPath(uri: Uri): RequestResult<String> = withContext(dispatchers.io()) {
        wrapResult { uri.getImageRealPath(context) }
    }
}
