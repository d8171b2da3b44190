/*
 * Turns a choice from a file picker, the gallery or the camera into a File and sends it as a
 * FileSelected event. Picker and gallery Uris are resolved to real paths by the picture provider,
 * and gallery and camera images then go through the image normalizer. The camera flow needs
 * onCameraImage to store the target file in state before onCameraImageTaken. Otherwise nothing is
 * sent. Permission denials only show a toast, and cancel callbacks do nothing.
 */
package com.prilebex.skylex_app.features.select_file

import android.net.Uri
import com.prilebex.base.utils.map
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.file.ImageNormalizer
import com.prilebex.base.utils.file.PictureProvider
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseVm
import java.io.File
import kotlinx.coroutines.launch

class SelectFileVm(
    val imageNormalizer: ImageNormalizer,
    private val pictureProvider: PictureProvider,
) : BaseVm<SelectFileState>() {

    override val state = SelectFileState()

    fun onFileSelected(uri: Uri) {
        launch {
            pictureProvider
                .getFileURIRealPath(uri)
                .handleResult {
                    // Picker files are sent as the resolved path, without the normalizing that
                    // gallery and camera images get.
                    sendEvent(SelectFileEvent.FileSelected(File(it.data)))
                }
        }
    }

    fun onFileCancelled() {}

    fun onGalleryImageSelected(uri: Uri) {
        normalizeGalleryImage(uri)
    }

    fun onGalleryCancelled() {}

    fun onStoragePermissionDenied() {
        messageController.showToast(R.string.select_attach_storage_permission_denied)
    }

    fun onCameraImage(file: File) {
        // Kept in state so normalizeCameraImage can find the file once the camera returns.
        state.cameraImageFile = file
    }

    fun onCameraImageTaken() {
        normalizeCameraImage()
    }

    fun onCameraCancelled() {
        // nothing to do
    }

    fun onCameraPermissionDenied() {
        messageController.showToast(R.string.select_attach_camera_permission_denied)
    }

    private fun normalizeCameraImage() {
        // Returns quietly if no camera file was stored.
        val file = state.cameraImageFile ?: return

        launch {
            imageNormalizer
                .normalizeAndCompress(file.absolutePath)
                .handleResult {
                    sendEvent(SelectFileEvent.FileSelected(it.data))
                }
        }
    }

    private fun normalizeGalleryImage(uri: Uri) {
        launch {
            pictureProvider
                .getImageURIRealPath(uri)
                .map {
                    imageNormalizer.normalizeAndCompress(it)
                }
                .handleResult {
                    sendEvent(SelectFileEvent.FileSelected(it.data))
                }
        }
    }
}
