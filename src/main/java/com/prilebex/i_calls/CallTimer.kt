/*
 * Counts the seconds of a call on a background coroutine and publishes each count to subscribers
 * through a conflated broadcast channel. startCallTimer first calls stopTimer, then launches a
 * ticker that adds one to currentTime every second while holding this instance's lock. stopTimer
 * cancels that job, returns the elapsed count, resets it to zero and sends zero to the channel
 * from a separate coroutine.
 */
package com.prilebex.i_calls

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TIMER_INTERVAL = 1000L

class CallTimer {

    private val callTimerBroadcastChannel = ConflatedBroadcastChannel<Long>(0L)
    /**
     * Each read of this property opens a new subscription. Because the channel is conflated, a
     * slow reader receives only the newest count.
     */
    val callTimerChannel: ReceiveChannel<Long> get() = callTimerBroadcastChannel.openSubscription()

    // Starts out cancelled so stopTimer() is safe before the first start
    private var callTimerJob: Job = Job().apply { cancel() }
    private var currentTime = 0L

    fun startCallTimer() {
        stopTimer()

        callTimerJob = GlobalScope.launch {

            ticker(TIMER_INTERVAL, TIMER_INTERVAL)
                .consumeAsFlow()
                .collect {
                    synchronized(this@CallTimer) {
                        // Checking isActive while holding the lock drops a tick that arrives after
                        // stopTimer has cancelled the job, so the count is not raised back from
                        // zero to 1.
                        if (isActive) {
                            currentTime += 1
                            callTimerBroadcastChannel.trySend(currentTime)
                        }
                    }
                }
        }
    }

    fun stopTimer(): Long {
        synchronized(this) {
            callTimerJob.cancel()

            // After three ticks this holds 3, which is returned even though currentTime is set to
            // zero next.
            val callTime = currentTime

            currentTime = 0L
            clearTimerChannel()

            return callTime
        }
    }

    private fun clearTimerChannel() {
        val resetTime = currentTime
        // Sending on its own coroutine means stopTimer never suspends while it holds the lock.
        GlobalScope.launch {
            callTimerBroadcastChannel.send(resetTime)
        }
    }
}
