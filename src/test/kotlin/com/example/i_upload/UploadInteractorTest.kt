/*
 * Uploads a file to FirebaseStorage on Robolectric and then downloads it back. The test checks the
 * order of upload progress, the final Success event, the download progress sent on the channel and
 * that the bytes come back unchanged.
 */
package com.example.i_upload

import android.os.Looper
import com.example.i_upload.data.UploadingProgress
import com.google.firebase.FirebaseApp
import com.google.firebase.storage.FirebaseStorage
import com.prilebex.base.utils.DefaultDispatchersProvider
import com.prilebex.base.utils.file.FileHelper
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploadInteractorTest {

    /** Storage calls its listeners on the main thread: let the main looper work until done. */
    private fun idleUntil(done: () -> Boolean) {
        // Gives up after 10 s, so a listener that never fires ends the loop and the later
        // assertions fail instead of the test hanging.
        val end = System.currentTimeMillis() + 10_000
        // idle runs the tasks queued on the main looper; the 2 ms sleep lets background work post
        // more before the next check.
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(2) }
    }

    private fun <T> onMain(block: suspend () -> T): T {
        val result = CompletableFuture<T>()
        // The unconfined launch runs the block on the test thread until it first suspends. Its
        // value or exception goes into the future, which idleUntil waits on while pumping the main
        // looper; get rethrows any failure.
        CoroutineScope(Dispatchers.Unconfined).launch { runCatching { block() }.fold(result::complete, result::completeExceptionally) }
        idleUntil { result.isDone }
        return result.get()
    }

    @Test
    fun fileUploadedAndDownloadedWithProgress() {
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        // Each byte is its index cut to 8 bits, so the downloaded copy can be compared byte by
        // byte.
        val source = File(context.cacheDir, "report.pdf").apply { writeBytes(ByteArray(150_000) { it.toByte() }) }
        val attachment = MessageAttachment("report.pdf", source.length(), AttachmentType.FileType("application/pdf"), "", source.path)
        val uploaded = CopyOnWriteArrayList<UploadingProgress>()
        val downloaded = CopyOnWriteArrayList<String>()
        val featureRequest = object : UploadFeatureRequest {
            override fun onFileUploaded(result: UploadingProgress) { uploaded += result }
            override fun onFileDownloaded(messageId: String, roomId: String, localPath: String) { downloaded += localPath }
            override fun addMediaToGallery(file: File) {}
        }

        val events = onMain {
            UploadInteractor(FirebaseStorage.getInstance(), featureRequest)
                .uploadFile("r1", "m1", attachment, NotificationType.Default).toList()
        }
        // Every event but the last must be Progress, or the cast throws. For example, [12.5, 60,
        // 100, Success] gives percents [12.5, 60, 100].
        val percents = events.dropLast(1).map { (it as UploadingProgress.Progress).progress }
        // Requires more than one progress step, values that never decrease, and a last value of
        // 100. A single step fails, because a one-element list is always sorted, and true is
        // compared against false.
        assertEquals(listOf(percents.size > 1, 100f), listOf(percents == percents.sorted(), percents.last()))
        val success = events.last() as UploadingProgress.Success
        // The feature request was told of the upload exactly once, with the same Success event.
        assertEquals(listOf(success), uploaded)

        val progressChannel = FileDownloadingProgressChannel()
        val downloadPercents = CopyOnWriteArrayList<Float?>()
        val updates = progressChannel.channel
        // Records the m1 entry of each map sent on the channel; null marks a map without m1.
        CoroutineScope(Dispatchers.Unconfined).launch { for (map in updates) downloadPercents += map["m1"]?.progress }
        val downloads = DownloadInteractor(FileHelper(context), progressChannel, featureRequest, DefaultDispatchersProvider())
        // The uploaded URL with an empty local path makes the download fetch the file from
        // storage.
        downloads.startOrStopDownloading("m1", "r1", attachment.copy(remotePath = success.remoteUrl, localPath = ""))
        idleUntil { downloaded.isNotEmpty() }
        // Cancelling the channel ends the collecting loop above.
        updates.cancel()

        // single() also checks that exactly one download was reported.
        assertArrayEquals(source.readBytes(), File(downloaded.single()).readBytes())
        // 0 at the start, up to 100 by chunks, and gone once done
        assertEquals(listOf(0f, 100f), listOf(downloadPercents.first(), downloadPercents.filterNotNull().last()))
        // The non-null percents must never decrease.
        assertEquals(downloadPercents.filterNotNull(), downloadPercents.filterNotNull().sorted())
        // The last update no longer has an m1 entry.
        assertNull(downloadPercents.last())
    }
}
