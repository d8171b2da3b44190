// Stand-in for Cloud Storage for Firebase: each object is a file under the app's files dir (files/firebase-storage/
// <path>, its content type beside it in <path>.metadata); download URLs are the file:// URLs of those files.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.io.File

class FirebaseStorage private constructor(internal val root: File) {

    fun getReference(location: String) = StorageReference(this, location.trim('/'))

    companion object {
        @Volatile
        private var instance: FirebaseStorage? = null

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance ?: synchronized(this) {
            instance ?: FirebaseStorage(File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage"))
                .also { instance = it }
        }
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    internal val file get() = File(storage.root, path)

    internal val metadataFile get() = File(storage.root, "$path.metadata")

    /** The last segment of the path. */
    val name: String get() = path.substringAfterLast('/')

    fun child(pathString: String) = StorageReference(storage, "$path/${pathString.trim('/')}".trim('/'))

    @JvmOverloads
    fun putFile(uri: Uri, metadata: StorageMetadata? = null): UploadTask = UploadTask(this, uri, metadata).start()

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    fun delete(): Task<Void> {
        if (!file.isFile) return Tasks.forException(notFound())
        file.delete()
        metadataFile.delete()
        return Tasks.forResult(null)
    }

    /**
     * Firestore Storage fails here with a StorageException carrying ERROR_OBJECT_NOT_FOUND; this
     * stub gives a plain FirebaseException, with no error code to read.
     */
    private fun notFound() = FirebaseException("Object does not exist at location: $path")
}

/**
 * The library exposes getters such as getContentType(); this stub has none public.
 */
class StorageMetadata private constructor(internal val contentType: String?) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?) = apply { this.contentType = contentType }

        fun build() = StorageMetadata(contentType)
    }
}
