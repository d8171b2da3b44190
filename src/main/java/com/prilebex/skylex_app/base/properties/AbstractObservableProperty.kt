package com.prilebex.skylex_app.base.properties

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

/**
 * A value that a VM posts from any thread and views subscribe to. A subscriber gets the current
 * value first, then every later one; one that falls behind gets only the latest. Equal values are
 * delivered again. Until a value is posted (or after [clear]) it holds [StateValue.None].
 */
open class AbstractObservableProperty<T> {

    private val subscribers = CopyOnWriteArraySet<SendChannel<T>>()

    @Volatile
    var mostRecentValue: StateValue<T> = StateValue.None
        private set

    constructor()

    /** A null initial value leaves the property empty. */
    constructor(initialValue: T?) {
        if (initialValue != null) mostRecentValue = StateValue.Some(initialValue)
    }

    val valueOrNull: T? get() = (mostRecentValue as? StateValue.Some<T>)?.value

    fun getValueOrElse(default: T): T = when (val value = mostRecentValue) {
        is StateValue.Some -> value.value
        StateValue.None -> default
    }

    fun post(value: T) = synchronized(this) {
        mostRecentValue = StateValue.Some(value)
        subscribers.forEach { it.trySend(value) }
    }

    fun clear() {
        mostRecentValue = StateValue.None
    }

    /**
     * Calls [listener] on the caller's coroutine for each value until that coroutine is cancelled.
     */
    suspend fun subscribe(listener: (T) -> Unit) {
        val channel = Channel<T>(Channel.CONFLATED)
        synchronized(this) {
            mostRecentValue.actionIfHasValue { channel.trySend(it) }
            subscribers.add(channel)
        }
        try {
            for (value in channel) listener(value)
        } finally {
            subscribers.remove(channel)
        }
    }
}
