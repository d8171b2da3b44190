package com.prilebex.base.utils.file

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.wrapResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.withContext

private const val MAX_IMAGE_SIDE = 1920
private const val JPEG_QUALITY = 80

/**
 * Turns a picture into the JPEG that is sent: scaled down by powers of two until neither side
 * exceeds MAX_IMAGE_SIDE, turned upright as its EXIF orientation says, and written to a new file.
 * The source file is left as it is.
 */
class ImageNormalizer(
    private val fileHelper: FileHelper,
    private val dispatchers: DispatchersProvider,
) {

    suspend fun normalizeAndCompress(path: String): RequestResult<File> = withContext(dispatchers.io()) {
        wrapResult {
            val bitmap = decodeScaled(path) ?: throw IOException("Not an image: $path")
            val upright = rotate(bitmap, ExifInterface(path).rotationDegrees)
            fileHelper.createTempImageFile().also { file ->
                FileOutputStream(file).use { upright.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            }
        }
    }

    private fun decodeScaled(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
        if (degrees == 0) bitmap else Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true
        )
}
