package com.prilebex.skylex_app.features.chat.base

import com.prilebex.skylex_app.base.utils.ext.formatMillisecondsDurationToString
import kotlinx.coroutines.flow.FlowCollector

/**
 * Форматирует длительность записи в миллисекундах и публикует строку таймера.
 */
internal class AudioRecordTimerCollector(
    private val vm: BaseChatRoomVm
) : FlowCollector<Long> {

    /**
     * Each emitted elapsed-millisecond value is formatted and posted, one timer string per tick.
     */
    override suspend fun emit(value: Long) {
        vm.state.recordTimer.post(value.formatMillisecondsDurationToString)
    }
}
