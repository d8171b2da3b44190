package com.prilebex.skylex_app.features.chat.base

import com.prilebex.base.errors.ShortAudioMessage
import com.prilebex.i_audio_record.utils.RecordResultEvent
import com.prilebex.skylex_app.features.chat.utils.AudioRecordHolder
import kotlinx.coroutines.flow.FlowCollector

/**
 * Обрабатывает событие завершения записи аудио-сообщения:
 * - ошибка или пустой файл → сигнальный вызов [vm.onRecordError]
 * - слишком короткая запись → удаляет файл, показывает ошибку
 * - нормальный результат → передаёт файл как вложение
 */
internal class AudioRecordResultCollector(
    private val vm: BaseChatRoomVm
) : FlowCollector<RecordResultEvent> {

    override suspend fun emit(event: RecordResultEvent) {
        // Error and EmptyFile take the same path; Cancelled is deliberately ignored.
        when (event) {
            is RecordResultEvent.Error,
            is RecordResultEvent.EmptyFile -> vm.onRecordError()

            is RecordResultEvent.Success -> {
                // True means the file was already deleted for its duration, so it must not be
                // attached.
                val deletedAsTooShort = AudioRecordHolder.deleteAudioFileIfTooShort(
                    vm.scopeId,
                    event.duration,
                    event.file
                )
                if (deletedAsTooShort) {
                    vm.showErrorMessage(ShortAudioMessage)
                } else {
                    // Only a recording that passed the length check becomes an attachment.
                    vm.onAttachmentSelected(event.file)
                }
            }

            is RecordResultEvent.Cancelled -> {}
        }
    }
}
