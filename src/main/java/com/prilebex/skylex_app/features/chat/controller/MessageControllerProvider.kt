/*
 * Chooses which view controller renders each chat message in the list. The constructor builds one
 * controller per message kind up front and wires the caller's click, swipe, upload-stop,
 * attachment and audio callbacks into each. provide then returns one of these shared instances by
 * testing the message's direction, attachment kind and upload state in a fixed order. The two
 * audio controllers also get a layout-inflater source that reads customLayoutInflaterProvider
 * lazily, so that property may be set after construction.
 */
package com.prilebex.skylex_app.features.chat.controller

import android.view.LayoutInflater

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.domain.messages.Message
import com.prilebex.skylex_app.base.utils.audio.PlayAudioRequest

import ru.surfstudio.android.easyadapter.ItemList
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

/**
 * Provides separate controllers for different types of [Message]
 */
class MessageControllerProvider(
        isGroup: Boolean,
        onMessageClickListener: (String) -> Unit,
        onMessageLongClickedListener: (String) -> Unit,
        onStopUploadingListener: (String, String) -> Unit,
        onAttachmentClicked: (String) -> Unit,
        onMessageLinkClickListener: (String) -> Unit,
        onPlayAudioClickListener: (PlayAudioRequest) -> Unit,
        onReplyMessageClickListener: (String) -> Unit,
        onMessageSwipeListener: (String) -> Unit
) : ItemList.BindableItemControllerProvider<SelectableData<Message>> {

    /**
     * Returns null until the caller assigns a source; set it to give the audio controllers a
     * specific LayoutInflater. It is read through layoutInflaterProvider on every call, so a
     * reassignment after construction still reaches the controllers built below, which would keep
     * this first lambda if they captured it directly.
     */
    var customLayoutInflaterProvider: () -> LayoutInflater? = { null }
    // delegates to the current customLayoutInflaterProvider on each call
    private val layoutInflaterProvider = { customLayoutInflaterProvider() }

    /**
     * Each controller is created once and reused for every item that provide maps to it, so none
     * of them may hold per-item state.
     */
    private val incomingController = IncomingMessageController(
            isGroup,
            onMessageClickListener,
            onMessageLongClickedListener,
            onMessageLinkClickListener,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )
    private val incomingFileController = IncomingFileController(
            isGroup,
            onAttachmentClicked,
            onMessageClickListener,
            onReplyMessageClickListener,
            onMessageLongClickedListener,
            onMessageSwipeListener
    )
    private val incomingImageController = IncomingImageController(
            isGroup,
            onAttachmentClicked,
            onMessageClickListener,
            onReplyMessageClickListener,
            onMessageLongClickedListener,
            onMessageSwipeListener
    )
    private val incomingAudioMessageController = IncomingAudioMessageController(
            isGroup,
            onMessageClickListener,
            onMessageLongClickedListener,
            onAttachmentClicked,
            onPlayAudioClickListener,
            layoutInflaterProvider,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )

    private val outcomingController = OutcomingMessageController(
            isGroup,
            onMessageClickListener,
            onMessageLongClickedListener,
            onMessageLinkClickListener,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )
    private val outcomingAttachmentUploadingController = OutcomingAttachmentUploadingController(
            isGroup,
            onMessageClickListener,
            onStopUploadingListener,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )
    /**
     * The incoming and outgoing controllers take the same callbacks in different parameter orders,
     * so match each argument by position against its own constructor when changing these calls.
     */
    private val outcomingFileController = OutcomingFileController(
            isGroup,
            onMessageClickListener,
            onAttachmentClicked,
            onMessageLongClickedListener,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )
    private val outcomingImageController = OutcomingImageController(
            isGroup,
            onMessageClickListener,
            onAttachmentClicked,
            onMessageLongClickedListener,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )
    /**
     * Outgoing audio is handled here even while uploading. It takes onStopUploadingListener in the
     * slot where the incoming audio controller takes onAttachmentClicked.
     */
    private val outcomingAudioMessageController = OutcomingAudioMessageController(
            isGroup,
            onMessageClickListener,
            onMessageLongClickedListener,
            onStopUploadingListener,
            onPlayAudioClickListener,
            layoutInflaterProvider,
            onReplyMessageClickListener,
            onMessageSwipeListener
    )

    /**
     * The first matching test wins, so the order of these branches decides the result. Any message
     * that matches no test falls back to the plain outgoing controller, for example an incoming
     * message whose attachments are neither file, image nor audio.
     */
    override fun provide(item: SelectableData<Message>): BindableItemController<SelectableData<Message>, out BindableViewHolder<SelectableData<Message>>> = when {
        isIncomingMessage(item) -> incomingController
        isIncomingFile(item) -> incomingFileController
        isIncomingImage(item) -> incomingImageController
        isOutcomingMessage(item) -> outcomingController
        // Sits before the file and image tests, so an outgoing message with isUploading true and a
        // file attachment stops here rather than at isOutcomingFile. The test excludes audio, so
        // an uploading voice message passes on to the outgoing audio controller.
        isOutcomingUploadingAttachment(item) -> outcomingAttachmentUploadingController
        isOutcomingFile(item) -> outcomingFileController
        isOutcomingImage(item) -> outcomingImageController
        // Audio tests come after the file and image tests. An incoming message flagged as both
        // audio and file therefore goes to the file controller, and so does an outgoing one that
        // is not uploading.
        isIncomingAudioMessage(item) -> incomingAudioMessageController
        isOutcomingAudioMessage(item) -> outcomingAudioMessageController
        else -> outcomingController
    }

    /**
     * No attachments means a text-only message; this test and isOutcomingMessage ignore
     * isUploading.
     */
    private fun isIncomingMessage(item: SelectableData<Message>) = item.data.isIncoming && !item.data.hasAttachments

    private fun isIncomingFile(item: SelectableData<Message>) = item.data.isIncoming && item.data.hasFileAttachment

    private fun isIncomingImage(item: SelectableData<Message>) = item.data.isIncoming && item.data.hasImageAttachment

    private fun isOutcomingMessage(item: SelectableData<Message>) = !item.data.isIncoming && !item.data.hasAttachments

    private fun isOutcomingUploadingAttachment(item: SelectableData<Message>) =
            !item.data.isIncoming && item.data.isUploading && !item.data.hasAudioAttachment

    private fun isOutcomingFile(item: SelectableData<Message>) =
            !item.data.isIncoming && !item.data.isUploading && item.data.hasFileAttachment

    private fun isOutcomingImage(item: SelectableData<Message>) =
            !item.data.isIncoming && !item.data.isUploading && item.data.hasImageAttachment

    private fun isIncomingAudioMessage(item: SelectableData<Message>) =
            item.data.isIncoming && item.data.hasAudioAttachment

    private fun isOutcomingAudioMessage(item: SelectableData<Message>) =
            !item.data.isIncoming && item.data.hasAudioAttachment
}
