/*
 * Opens a chat attachment in the place that suits its type. Images and videos go to in-app viewer
 * screens through the router, carrying the sender and message time. Any other type is handed to an
 * external app through an ACTION_VIEW chooser. For that case it first tries the local file exposed
 * through a FileProvider, then falls back to the remote path as a URI. onError receives
 * UnableToOpenFileError only when both attempts fail or no activity is current.
 */
package com.prilebex.skylex_app.features.chat.utils

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.prilebex.base.utils.CurrentActivityHolder
import com.prilebex.domain.attachments.AttachmentType
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.domain.messages.Message
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.features.image_viewer.ImageViewerMode
import com.prilebex.skylex_app.features.image_viewer.ImageViewerScreen
import com.prilebex.skylex_app.features.video_viewer.VideoChatAttachment
import com.prilebex.skylex_app.features.video_viewer.VideoViewerScreen
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File

class AttachmentViewer: KoinComponent {

    private val activityHolder: CurrentActivityHolder by inject()

    fun openAttachment(
        router: GlobalRouter,
        attachment: MessageAttachment,
        message: Message,
        onError: (Throwable) -> Unit
    ) {
        // Order matters: the image check comes before isVideo, and the file branch runs only when
        // neither matches; openFile is evaluated as the branch condition, so the chooser is
        // launched from inside that check.
        when {
            attachment.type is AttachmentType.ImageType ->
                router.navigateTo(
                    ImageViewerScreen(
                        ImageViewerMode.ChatAttachment(
                            attachment = attachment,
                            sender = message.sender,
                            messageTime = message.msgTime
                        )
                    ).withDefaultAnim()
                )

            attachment.type.isVideo() ->
                router.navigateTo(
                    VideoViewerScreen(
                        VideoChatAttachment(
                            attachment = attachment,
                            sender = message.sender,
                            messageTime = message.msgTime
                        )
                    ).withDefaultAnim()
                )

            // When openFile returns true, no branch matches and nothing more happens.
            !openFile(attachment) -> onError.invoke(UnableToOpenFileError())
        }
    }

    private fun openFile(attachment: MessageAttachment): Boolean {
        // With no current activity there is nothing to start an intent from, so this reports
        // failure without trying the remote path.
        val activity = activityHolder.currentActivity ?: return false
        return try {
            val openIntent = Intent(Intent.ACTION_VIEW)

            // FileProvider throws when the file lies outside the paths it is configured to share,
            // which sends control to the remote fallback.
            val fileUri = FileProvider.getUriForFile(
                activity,
                "com.prilebex.skylex_app.provider",
                File(attachment.localPath)
            )
            openIntent.setDataAndType(fileUri, attachment.type.mimeType)
            // Lets the chosen app read the content URI without holding storage permission itself.
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(openIntent, ""))
            return true
        } catch (e: Exception) {
            // Any exception from building the URI or starting the activity leads here, not only a
            // missing file.
            return tryToOpenRemoteFile(activity, attachment)
        }
    }

    /**
     * Used only as a fallback from openFile; remotePath is parsed as-is, so the chooser offers
     * whatever apps handle that URI scheme and MIME type.
     */
    private fun tryToOpenRemoteFile(activity: Activity, attachment: MessageAttachment): Boolean {
        return try {
            val openIntent = Intent(Intent.ACTION_VIEW)

            openIntent.setDataAndType(
                attachment.remotePath.toUri(),
                attachment.type.mimeType
            )
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(openIntent, ""))
            return true
        } catch (e: Exception) {
            // A false result here makes openAttachment call onError.
            false
        }
    }


}
