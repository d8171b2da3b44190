/*
 * Shows an incoming chat audio message: a download overlay, a play toggle, a seek bar and a time
 * label, with taps forwarded to callbacks the owner sets. The render method binds a Message. It
 * gives the message id to both controllers, then picks one of three download states from the
 * stored download progress and the attachment's local path, and then restores any saved playback
 * state. The two controllers are told when the view attaches and detaches. They call back through
 * onProgressUpdate, onDownloadCancelled and onAudioProgressUpdate. Detaching resets the toggle and
 * seek bar, so the view starts from a stopped look when shown again.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.audio.PlayerState
import com.prilebex.skylex_app.base.utils.ext.getFormatMillisecondsDurationToString
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeInvisible
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.base.utils.ext.updateProgress
import com.prilebex.skylex_app.drawable.createPausePlaySelectorDrawable
import com.prilebex.skylex_app.features.chat.controller.AudioAttachment
import com.prilebex.skylex_app.features.chat.controller.AudioAttachmentViewController
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachment
import com.prilebex.skylex_app.features.chat.controller.IncomingAttachmentViewController
import kotlinx.android.synthetic.main.view_incoming_audio_message.view.*

class IncomingAudioMessageView @JvmOverloads constructor(
    scopeID: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MessageSwipeContainerView(context, attrs, defStyle), IncomingAttachment, AudioAttachment  {

    // Fired by both the overlay's click listener and its progress-click listener; the default does
    // nothing.
    var onProgressClick: () -> Unit = {}

    var onPlayClick: () -> Unit = {}

    private val controller = IncomingAttachmentViewController(this)
    private val audioController = AudioAttachmentViewController(scopeID, this)

    init {
        // Must run before initView and initListeners, because the synthetic view references
        // resolve to children of this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_incoming_audio_message, this)
        initView()
        initListeners()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.onViewAttached()
        audioController.onViewAttached()
    }

    override fun onDetachedFromWindow() {
        controller.onViewDetached()
        audioController.onViewDetached()
        // The toggle and seek bar are reset after the controllers are told of the detach.
        toggle_play.isChecked = false
        sb_progress.updateProgress(0)
        super.onDetachedFromWindow()
    }

    // Any download progress report switches the overlay icon to FileProgress, even if it showed
    // another state before.
    override fun onProgressUpdate(progress: Int) {
        v_uploading.updateIcon(UploadingViewState.FileProgress)
        v_uploading.setProgress(progress)
    }

    override fun onDownloadCancelled() {
        v_uploading.updateIcon(UploadingViewState.FileNotDownloaded)
        v_uploading.setProgress(0)
    }

    override fun onAudioProgressUpdate(progress: PlayerState) {
        setAudioProgress(progress)
    }

    fun render(item: Message, isSelected: Boolean, isGroup: Boolean) {
        // Both ids are set before findViewProgress and findAudioProgress run below.
        controller.messageId = item.id
        audioController.messageId = item.id
        // Only the first attachment is shown; with no attachments, only the background below
        // changes and the child views keep what they showed before.
        item.attachments.firstOrNull()?.let { attachment ->
            tv_message_date.text = DateFormatterExt.formatMessageTime(item.msgTime.milliseconds)
            val progress = controller.findViewProgress()
            // Stored progress with an empty local path means the file is downloading. No progress
            // and an empty path means it is not downloaded. Any non-empty path means the file is
            // ready, whatever the progress.
            if (progress != null && attachment.localPath.isEmpty()) {
                v_uploading.render(UploadingViewState.FileProgress, attachment)
                v_uploading.setProgress(progress.progress.toInt())
                v_uploading.makeVisible()
                toggle_play.makeInvisible()
                toggle_play.isEnabled = false
                // Selected state goes with the disabled toggle; the ready branch clears it, and
                // initView starts in the not-ready look.
                sb_progress.isSelected = true
                tv_progress.isSelected = true
            } else if(progress == null && attachment.localPath.isEmpty()) {
                v_uploading.render(UploadingViewState.FileNotDownloaded, attachment)
                v_uploading.makeVisible()
                toggle_play.makeInvisible()
                toggle_play.isEnabled = false
                sb_progress.isSelected = true
                tv_progress.isSelected = true
            } else {
                v_uploading.render(UploadingViewState.FileReady, attachment)
                v_uploading.makeGone()
                toggle_play.makeVisible()
                toggle_play.isEnabled = true
                sb_progress.isSelected = false
                tv_progress.isSelected = false
            }

            showSenderNameIfNeed(item.sender, isGroup)
            // Replays the saved player state, so a message that is playing or paused shows its
            // position again after render.
            audioController.findAudioProgress()?.let { setAudioProgress(it) }
            tv_progress.text = getFormatMillisecondsDurationToString(attachment.type.audioDuration)
            showReplyMessageIfNeed(isGroup, item.replyMessage)
        }
        // Applied even when the message has no attachment.
        setBackgroundResource(if(isSelected) R.color.dodger_blue_15 else R.color.transparent)
    }

    private fun initView() {
        // The seek bar can't be dragged and is moved only by updateProgress calls.
        sb_progress.isEnabled = false
        // Later layers draw on top, so the ripple circle sits over the play/pause selector.
        toggle_play.background = LayerDrawable(arrayOf(
            createPausePlaySelectorDrawable(context, R.color.dodger_blue),
            ContextCompat.getDrawable(context, R.drawable.bg_ripple_circle)
        ))
        sb_progress.isSelected = true
        tv_progress.isSelected = true
        toggle_play.isEnabled = true
    }

    private fun initListeners() {
        v_uploading.setOnClickListener {
            onProgressClick()
        }
        v_uploading.setOnProgressClickListener {
            onProgressClick()
        }
        toggle_play.setOnClickListener {
            onPlayClick()
        }
    }

    private fun showSenderNameIfNeed(sender: MessageSender, isGroup: Boolean) {
        if(isGroup) {
            tv_sender_name.text = sender.name
            // The color comes from generateColorResByUserId, given the sender id and the
            // user_name_colors array.
            tv_sender_name.setTextColor(
                generateColorResByUserId(
                    sender.id,
                    context.resources.getIntArray(R.array.user_name_colors)
                )
            )
            tv_sender_name.makeVisible()
        } else {
            tv_sender_name.makeGone()
        }
    }

    private fun setAudioProgress(progress: PlayerState) {
        // Checked only while Playing; every other state shows the unchecked toggle.
        toggle_play.isChecked = progress is PlayerState.Playing
        // Idle shows an empty bar and the full duration. Other states show the percent played and
        // the current position.
        if(progress is PlayerState.Idle) {
            sb_progress.updateProgress(0)
            tv_progress.text = getFormatMillisecondsDurationToString(progress.audioDuration)
        } else {
            sb_progress.updateProgress(progress.progressPercent)
            tv_progress.text = getFormatMillisecondsDurationToString(progress.currentPosition)
        }
    }

    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        // When there is no reply, the reply view is hidden rather than left with old content.
        if(replyMessage.hasReply) {
            reply_message.isVisible = true
            reply_message.populate(isGroupChat = isGroup, replyMessage = replyMessage)
        } else {
            reply_message.isVisible = false
        }
    }
}
