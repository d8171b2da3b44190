/*
 * Uploads chat attachments and user files to Firebase Storage and deletes stored files. A chat
 * upload is exposed as a cold flow: collecting it creates a uniquely named remote file, starts the
 * upload and emits percentage progress. On completion it fetches the download URL and emits one
 * Success or Error before closing the flow. That final result is also passed to the feature
 * request callback. User uploads and deletions instead suspend until the storage task finishes and
 * return a RequestResult.
 */
package com.example.i_upload

import android.net.Uri

import com.example.i_upload.data.UploadingProgress
import com.example.i_upload.response.UploadFileResponse
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.tryOffer
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.notification.NotificationType
import com.prilebex.firebase.error.UploadFileError

import java.io.File
import java.util.UUID

import com.google.android.gms.tasks.Task

import kotlin.coroutines.resume

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.suspendCancellableCoroutine

@ExperimentalCoroutinesApi
class UploadInteractor(
    private val storage: FirebaseStorage,
    private val featureRequest: UploadFeatureRequest
) {

    suspend fun uploadFile(
        chatRoomId: String,
        messageId: String,
        attachment: MessageAttachment,
        notificationType: NotificationType
    ): Flow<UploadingProgress> {
        // The upload starts only when the flow is collected, and every new collection starts
        // another upload with a fresh remote name.
        val uploadingProgressFlow = callbackFlow<UploadingProgress> {

            val fileReference = createRemoteFileReference(chatRoomId)

            val uploadTask = createUploadTask(attachment, fileReference)

            val uploadingTask = uploadTask.addOnProgressListener {
                // The percentage is a float; for example, 512 of 2048 bytes gives 25.0. A total of
                // 0 makes the floating-point division non-finite instead of throwing.
                val uploadingProgress =
                    ((100.0f * it.bytesTransferred) / it.totalByteCount)

                val progress =
                    UploadingProgress.Progress(messageId, chatRoomId, uploadingProgress)
                tryOffer(progress)
            }
                .addOnCompleteListener { task ->
                    onUploadingCompleted(
                        task,
                        this,
                        fileReference,
                        messageId,
                        chatRoomId,
                        notificationType
                    )
                }

            // Keeps the producer open until onUploadingCompleted or fetchFileRemoteUrl closes it;
            // if the collector stops early, the pending upload is cancelled.
            awaitClose { uploadingTask.cancel() }
        }

        // Conflated buffering lets a slow collector skip intermediate progress values while still
        // receiving the latest one, so the final Success or Error is kept.
        return uploadingProgressFlow.buffer(Channel.CONFLATED)
    }

    private fun createUploadTask(
        attachment: MessageAttachment,
        fileReference: StorageReference
    ): UploadTask {
        val attachmentFile = File(attachment.localPath)
        val metadata =
            StorageMetadata.Builder().setContentType(attachment.type.mimeType).build()

        return fileReference.putFile(Uri.fromFile(attachmentFile), metadata)
    }

    /**
     * Places the file under a folder named after the id, for example "room1/room1_<random uuid>",
     * so repeated uploads for the same id get distinct names.
     */
    private fun createRemoteFileReference(referenceId: String): StorageReference {
        val storageReference = storage.getReference(referenceId)
        return storageReference.child("${referenceId}_${UUID.randomUUID()}")
    }

    private fun onUploadingCompleted(
        result: Task<UploadTask.TaskSnapshot>,
        scope: ProducerScope<UploadingProgress>,
        fileReference: StorageReference,
        messageId: String,
        roomId: String,
        notificationType: NotificationType,
    ) {
        // Only a successful upload moves on to resolving the download URL; any failure ends the
        // flow with an Error.
        if (result.isComplete && result.isSuccessful) {
            fetchFileRemoteUrl(
                fileReference,
                scope,
                messageId,
                roomId,
                notificationType
            )
        } else {
            // A failed task that carries no exception of its own still gets a non-null cause.
            val exception = result.exception ?: UploadFileError()
            val uploadingProgress =
                UploadingProgress.Error(
                    messageId,
                    roomId,
                    exception
                )
            scope.tryOffer(uploadingProgress)
            featureRequest.onFileUploaded(uploadingProgress)
            // Closing the producer completes the flow, which then runs the awaitClose handler.
            scope.close()
        }
    }

    private fun fetchFileRemoteUrl(
        fileReference: StorageReference,
        scope: ProducerScope<UploadingProgress>,
        messageId: String,
        roomId: String,
        notificationType: NotificationType
    ) {
        // This is a second asynchronous request, and the flow stays open until the URL lookup
        // finishes.
        fileReference.downloadUrl.addOnCompleteListener { remoteUrlTask ->
            if (!remoteUrlTask.isSuccessful) {
                val error = UploadingProgress.Error(
                    messageId,
                    roomId,
                    remoteUrlTask.exception ?: UploadFileError()
                )
                scope.tryOffer(error)
                featureRequest.onFileUploaded(error)
                scope.close()
                return@addOnCompleteListener
            }
            // A missing URL becomes an empty string instead of failing the upload.
            val result = remoteUrlTask.result?.toString().orEmpty()
            val uploadingProgress =
                UploadingProgress.Success(
                    messageId,
                    roomId,
                    result,
                    notificationType
                )
            // Unlike the error paths, this path notifies the callback before the Success value is
            // emitted.
            featureRequest.onFileUploaded(uploadingProgress)
            scope.tryOffer(uploadingProgress)
            scope.close()
        }
    }

    /**
     * Resolves with the stored file name and its download URL. If either the upload or the URL
     * lookup fails, it resolves to an Error holding a generic UploadFileError, and the underlying
     * exception is not passed on.
     */
    suspend fun uploadUserFile(
        userId: String,
        filePath: String,
    ): RequestResult<UploadFileResponse> =
        suspendCancellableCoroutine { continuation ->
            val remoteRef = createRemoteFileReference(userId)
            val uploadTask = remoteRef.putFile(Uri.fromFile(File(filePath)))
            // Cancelling the waiting coroutine also cancels the storage upload.
            continuation.invokeOnCancellation { uploadTask.cancel() }
            uploadTask.addOnCompleteListener { task ->
                if (task.isComplete && task.isSuccessful) {
                    remoteRef.downloadUrl.addOnCompleteListener { remotePath ->
                        if (!remotePath.isSuccessful) {
                            continuation.resume(RequestResult.Error(UploadFileError()))
                            return@addOnCompleteListener
                        }

                        val uploadResult = UploadFileResponse(
                            remoteRef.name,
                            remotePath.result?.toString().orEmpty()
                        )

                        continuation.resume(RequestResult.Success(uploadResult))
                    }
                } else {
                    continuation.resume(RequestResult.Error(UploadFileError()))
                }
            }
        }

    /**
     * Resumes with Success once the delete task completes, without reading the task's outcome.
     */
    suspend fun deleteFileByName(storageId: String, fileName: String): RequestResult<Unit> =
        suspendCancellableCoroutine { continuation ->
            val storageReference = storage.getReference(storageId)
            val fileReference = storageReference.child(fileName)
            fileReference.delete().addOnCompleteListener {
                continuation.resume(RequestResult.Success(Unit))
            }
        }
}
