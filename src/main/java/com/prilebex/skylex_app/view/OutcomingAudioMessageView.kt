/*
 * A swipeable chat bubble for an outgoing audio message that shows upload progress and playback
 * state together. It passes itself to two controllers and implements their callbacks,
 * onProgressUpdate and onAudioProgressUpdate, linking both controllers to the window lifecycle
 * through the attach and detach overrides. render binds a Message, copies its id into both
 * controllers, and then pulls any stored upload and playback progress so a rebound view shows the
 * current state. While an upload is pending, the play toggle is hidden and disabled and the
 * uploading view takes its place. Taps are forwarded through the stopUploading and onPlayClick
 * callbacks, which the owner assigns.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.prilebex.domain.chat_room.generateColorResByUserId
import com.prilebex.domain.messages.Message
import com.prilebex.domain.messages.MessageSender
import com.prilebex.domain.messages.MessageStatus
import com.prilebex.domain.messages.ReplyMessage
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.DateFormatterExt
import com.prilebex.skylex_app.base.utils.audio.PlayerState
import com.prilebex.skylex_app.base.utils.ext.formatMillisecondsDurationToString
import com.prilebex.skylex_app.base.utils.ext.makeGone
import com.prilebex.skylex_app.base.utils.ext.makeInvisible
import com.prilebex.skylex_app.base.utils.ext.makeVisible
import com.prilebex.skylex_app.base.utils.ext.updateProgress
import com.prilebex.skylex_app.drawable.createPausePlaySelectorDrawable
import com.prilebex.skylex_app.features.chat.controller.AudioAttachment
import com.prilebex.skylex_app.features.chat.controller.AudioAttachmentViewController
import com.prilebex.skylex_app.features.chat.controller.OutcomingUploadingAttachment
import com.prilebex.skylex_app.features.chat.controller.OutcomingUploadingAttachmentViewController
import kotlinx.android.synthetic.main.view_outcoming_audio_message.view.*

class OutcomingAudioMessageView @JvmOverloads constructor(
    scopeID: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MessageSwipeContainerView(context, attrs, defStyle), OutcomingUploadingAttachment, AudioAttachment {

    // Invoked when the uploading view's progress control is clicked; it does nothing until the
    // owner assigns it.
    var stopUploading: () -> Unit = {}

    // Invoked on play toggle clicks; setAudioProgress later overwrites the toggle's checked state
    // from the PlayerState.
    var onPlayClick: () -> Unit = {}

    private val controller = OutcomingUploadingAttachmentViewController(this)
    private val audioController = AudioAttachmentViewController(scopeID, this)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_outcoming_audio_message, this)

        initView()
        initListeners()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.onViewAttached()
        audioController.onViewAttached()
    }

    // Detaches both controllers, then clears upload progress, the toggle and the seek bar, so a
    // reused view starts blank until render restores state from the controllers.
    override fun onDetachedFromWindow() {
        controller.onViewDetached()
        audioController.onViewDetached()
        v_uploading.setProgress(0)
        toggle_play.isChecked = false
        sb_progress.updateProgress(0)
        super.onDetachedFromWindow()
    }

    override fun onProgressUpdate(progress: Int) {
        v_uploading.setProgress(progress)
    }

    override fun onAudioProgressUpdate(progress: PlayerState) {
        setAudioProgress(progress)
    }

    // Only the first attachment is rendered; with no attachments, only the controller ids and the
    // selection background are updated.
    fun render(item: Message, isSelected: Boolean, isGroup: Boolean) {
        controller.messageId = item.id
        audioController.messageId = item.id
        item.attachments.firstOrNull()?.let { attachment ->
            tv_message_date.text = DateFormatterExt.formatMessageTime(item.msgTime.milliseconds)

            iv_message_status.setImageResource(
                when (item.status) {
                    is MessageStatus.Read -> R.drawable.ic_read
                    is MessageStatus.Sent -> R.drawable.ic_send
                    is MessageStatus.Uploading -> R.drawable.ic_pending
                }
            )

            showSenderNameIfNeed(item.sender, isGroup)

            v_uploading.render(UploadingViewState.FileProgress, attachment)

            // A null result together with item.isUploading being false selects the playable state.
            // If progress is null but isUploading is true, the uploading view is shown at 0.
            val progress = controller.findViewProgress()
            if (progress == null && !item.isUploading) {
                v_uploading.makeGone()
                toggle_play.makeVisible()
                toggle_play.isEnabled = true
                // The selected state on the seek bar and its label marks the not-yet-playable
                // look; it is cleared here and set in the else branch.
                sb_progress.setSelected(false)
                tv_progress.setSelected(false)
            } else {
                v_uploading.setProgress(progress?.progress?.toInt() ?: 0)
                v_uploading.makeVisible()
                toggle_play.makeInvisible()
                toggle_play.isEnabled = false
                sb_progress.setSelected(true)
                tv_progress.setSelected(true)
            }

            // Restores the toggle and seek bar from any playback state the controller still holds
            // for this message id.
            audioController.findAudioProgress()?.let { setAudioProgress(it) }
            tv_progress.text = attachment.type.audioDuration.formatMillisecondsDurationToString

            showReplyMessageIfNeed(isGroup, item.replyMessage)
        }

        setBackgroundResource(
            if (isSelected) R.color.dodger_blue_15
            else R.color.transparent
        )
    }

    // Starts in the uploading look with an enabled toggle, and render decides the final state per
    // message. The seek bar is disabled, so the user cannot drag it.
    private fun initView() {
        sb_progress.isEnabled = false
        with(context) {
            // The pause/play selector is the bottom layer and the circular ripple sits above it,
            // so the toggle shows both its icon and touch feedback.
            toggle_play.background = LayerDrawable(
                arrayOf(
                    createPausePlaySelectorDrawable(this, R.color.dodger_blue),
                    ContextCompat.getDrawable(this, R.drawable.bg_ripple_circle)
                )
            )
        }
        sb_progress.setSelected(true)
        tv_progress.setSelected(true)
        toggle_play.isEnabled = true
    }

    private fun initListeners() {
        v_uploading.setOnProgressClickListener { stopUploading() }
        toggle_play.setOnClickListener { onPlayClick() }
    }

    // In groups, the name color comes from generateColorResByUserId applied to the sender id and
    // the user_name_colors array; the name text itself is not set here.
    private fun showSenderNameIfNeed(sender: MessageSender, isGroup: Boolean) {
        if (isGroup) {
            tv_sender_name.setTextColor(
                generateColorResByUserId(
                    sender.id,
                    context.resources.getIntArray(R.array.user_name_colors)
                )
            )
            tv_sender_name.makeVisible()
        } else tv_sender_name.makeGone()
    }

    // Idle shows zero progress with the full audio duration. Any other state shows progressPercent
    // and the current position, and only Playing checks the toggle.
    private fun setAudioProgress(progress: PlayerState) {
        toggle_play.isChecked = progress is PlayerState.Playing
        if (progress is PlayerState.Idle) {
            sb_progress.updateProgress(0)
            tv_progress.text = progress.audioDuration.formatMillisecondsDurationToString
        } else {
            sb_progress.updateProgress(progress.progressPercent)
            tv_progress.text = progress.currentPosition.formatMillisecondsDurationToString
        }
    }

    // The reply preview is shown only when hasReply is true; otherwise GONE removes it from the
    // layout entirely.
    private fun showReplyMessageIfNeed(isGroup: Boolean, replyMessage: ReplyMessage) {
        if (replyMessage.hasReply) {
            reply_message.visibility = VISIBLE
            reply_message.populate(isGroup, replyMessage)
        } else {
            reply_message.visibility = GONE
        }
    }
}
