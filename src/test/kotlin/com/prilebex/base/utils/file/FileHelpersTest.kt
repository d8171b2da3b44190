/*
 * Runs FileHelper, PictureProvider and ImageNormalizer on Robolectric with every dispatcher
 * unconfined, so each suspend call finishes on runBlocking's thread. It checks that content URIs
 * are copied to local files named after their last path segment, that an unreadable URI gives
 * null, and that a camera JPEG is turned by its EXIF tag and scaled down.
 */
package com.prilebex.base.utils.file

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class FileHelpersTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dispatchers = object : DispatchersProvider {
        override fun main() = Dispatchers.Unconfined
        override fun io() = Dispatchers.Unconfined
        override fun default() = Dispatchers.Unconfined
    }
    private val fileHelper = FileHelper(context)
    private val content = "%PDF-1.4 report".toByteArray()

    /**
     * Registers the PDF bytes as the stream for the given URI. A URI left unregistered, like
     * gone.pdf below, is the unreadable case.
     */
    private fun register(uri: Uri) = shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(content))

    @Test
    fun `a picked file with no path on disk is copied under its own name`() = runBlocking {
        // The downloads provider's URI has no file path on disk, so the content has to be copied.
        val uri = Uri.parse("content://com.android.providers.downloads/docs/report.pdf").also(::register)
        val result = PictureProvider(context, dispatchers, fileHelper).getFileURIRealPath(uri)
        val file = File((result as RequestResult.Success).data)
        assertEquals("report.pdf", file.name)
        assertArrayEquals(content, file.readBytes())
    }

    @Test
    fun `shared content is copied to a local file, unreadable content gives null`() = runBlocking {
        val uri = Uri.parse("content://com.other.app/shared/report.pdf").also(::register)
        val file = fileHelper.copyUriToLocalExternalFile(uri)!!
        assertEquals("report.pdf", file.name)
        assertArrayEquals(content, file.readBytes())
        // This URI has no registered stream, and the expected result is null, not an exception.
        assertNull(fileHelper.copyUriToLocalExternalFile(Uri.parse("content://com.other.app/gone.pdf")))
    }

    @Test
    fun `a camera picture is scaled down and turned upright, a missing one is an error`() = runBlocking {
        val photo = fileHelper.createTempImageFile()
        // The photo is a 3000x1000 landscape bitmap; the EXIF tag below says to turn it 90
        // degrees.
        photo.outputStream().use { Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val normalizer = ImageNormalizer(fileHelper, dispatchers)
        val result = normalizer.normalizeAndCompress(photo.path) as RequestResult.Success
        // Decodes only the bounds, enough to read the size without loading the pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(result.data.path, bounds)
        // Turned upright, the picture is 1000x3000; a result of 500x1500 shows the rotation plus a
        // halving of both sides.
        assertEquals(500 to 1500, bounds.outWidth to bounds.outHeight)
        // A path with no file gives an Error result rather than throwing.
        assertTrue(normalizer.normalizeAndCompress(File(context.cacheDir, "none.jpg").path) is RequestResult.Error)
    }
}
