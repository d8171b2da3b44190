// Stand-in for Cloud Storage's UploadTask and StorageTask: copies the Uri's bytes into the stored file on a worker
// thread, telling progress listeners (on the main thread) after each chunk; cancel() stops it and drops the part.
package com.google.firebase.storage

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

/**
 * Only the Task methods overridden here work. Others, such as continueWithTask or
 * addOnCanceledListener, keep Task's default, which throws UnsupportedOperationException. The
 * library's StorageTask supports them.
 */
abstract class StorageTask<T> : Task<T>() {
    private val cancellation = CancellationTokenSource()
    internal val source = TaskCompletionSource<T>(cancellation.token)
    private val task get() = source.task

    @Volatile
    internal var cancelRequested = false

    /** Ends the task as cancelled unless it is already complete. */
    fun cancel(): Boolean = !task.isComplete.also { if (!it) { cancelRequested = true; cancellation.cancel() } }

    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): T = task.result
    override fun <X : Throwable?> getResult(type: Class<X>): T = task.getResult(type)
    override fun getException(): Exception? = task.exception

    override fun addOnCompleteListener(listener: OnCompleteListener<T>): StorageTask<T> =
        apply { task.addOnCompleteListener { listener.onComplete(this) } }

    override fun addOnSuccessListener(listener: OnSuccessListener<in T>) = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in T>) =
        apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>) =
        apply { task.addOnSuccessListener(executor, listener) }

    override fun addOnFailureListener(listener: OnFailureListener) = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) =
        apply { task.addOnFailureListener(activity, listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        apply { task.addOnFailureListener(executor, listener) }
}

class UploadTask internal constructor(
    private val reference: StorageReference,
    private val uri: Uri,
    private val metadata: StorageMetadata?,
) : StorageTask<UploadTask.TaskSnapshot>() {

    /**
     * Holds only the two byte counts. The library's snapshot also gives the metadata, the storage
     * reference and the upload session Uri.
     */
    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    private val progressListeners = CopyOnWriteArrayList<OnProgressListener<TaskSnapshot>>()

    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>) = apply { progressListeners += listener }

    internal fun start() = apply { worker.execute(::upload) }

    private fun upload() {
        val part = File(reference.file.path + ".part")
        try {
            val resolver = FirebaseApp.getInstance().applicationContext.contentResolver
            val total = if (uri.scheme == "file") File(uri.path!!).length()
            else resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
            val input = if (uri.scheme == "file") FileInputStream(uri.path!!) else resolver.openInputStream(uri)!!
            part.parentFile?.mkdirs()
            var done = 0L
            input.use { stream ->
                part.outputStream().use { out ->
                    val buffer = ByteArray(CHUNK)
                    while (!cancelRequested) {
                        val read = stream.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        val snapshot = TaskSnapshot(done, total)
                        main.post { progressListeners.forEach { it.onProgress(snapshot) } }
                    }
                }
            }
            if (cancelRequested) return
            if (!part.renameTo(reference.file)) throw IOException("cannot store ${reference.file}")
            reference.metadataFile.writeText("contentType=${metadata?.contentType.orEmpty()}\n")
            source.trySetResult(TaskSnapshot(done, done))
        } catch (e: Exception) {
            source.trySetException(e)
        } finally {
            part.delete()
        }
    }

    private companion object {
        const val CHUNK = 64 * 1024
        val worker: Executor = Executors.newSingleThreadExecutor { Thread(it, "storage-upload").apply { isDaemon = true } }
        val main = Handler(Looper.getMainLooper())
    }
}
