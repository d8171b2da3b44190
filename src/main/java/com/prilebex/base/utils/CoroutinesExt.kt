package com.prilebex.base.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.selects.SelectBuilder
import kotlinx.coroutines.selects.select

/**
 * Only Exception is caught. Errors still propagate.
 */
fun <T> wrapResult(block: () -> T): RequestResult<T> = try {
    RequestResult.Success(block())
} catch (ex: Exception) {
    RequestResult.Error(ex)
}

@Suppress("TooGenericExceptionCaught")
suspend inline fun <T> wrapContinuationResult(
    crossinline block: (Continuation<RequestResult<T>>) -> Unit,
): RequestResult<T> = suspendCoroutine { continuation ->
    try {
        block.invoke(continuation)
    } catch (ex: Exception) {
        // The block must not throw after it has resumed the continuation, because a second resume
        // fails.
        continuation.resume(RequestResult.Error(ex))
    }
}

/**
 * Because this is inline, the block may call suspend functions when the caller is a suspend
 * function.
 */
inline fun <T> wrapSimpleResult(block: () -> T): RequestResult<out T> = try {
    RequestResult.Success(block())
} catch (ex: Exception) {
    RequestResult.Error(ex)
}

fun <T> RequestResult<out T>.doOnNext(action: (RequestResult<out T>) -> Unit): RequestResult<out T> {
    action.invoke(this)
    return this
}

suspend fun <T> RequestResult<out T>.doOnSuccess(action: suspend (data: T) -> Unit): RequestResult<out T> {
    if (this is RequestResult.Success) {
        action.invoke(data)
    }
    return this
}

suspend fun <T, D> RequestResult<out T>.map(
    action: suspend (data: T) -> RequestResult<out D>,
): RequestResult<out D> = when (this) {
    is RequestResult.Success -> action(data)
    is RequestResult.Error   -> RequestResult.Error(error)
}

suspend fun <T> RequestResult<out T>.onErrorReturn(
    action: suspend (error: Throwable) -> RequestResult<out T>,
): RequestResult<out T> = when (this) {
    is RequestResult.Success -> this
    is RequestResult.Error   -> action.invoke(error)
}

suspend fun <T, D> RequestResult<out T>.mapResult(
    action: suspend (data: T) -> D,
): RequestResult<out D> = when (this) {
    is RequestResult.Success -> RequestResult.Success(action.invoke(data))
    is RequestResult.Error   -> RequestResult.Error(error)
}

fun <T> RequestResult<out T>.valueOrDefault(defaultValue: T): T = when (this) {
    is RequestResult.Success -> this.data
    else                     -> defaultValue
}

@Suppress("TooGenericExceptionCaught")
suspend fun <T> SendChannel<T>.trySend(message: T) {
    try {
        // This suspends while the buffer is full. Any exception, including cancellation or a
        // closed channel, is printed and not rethrown.
        send(message)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

@Suppress("TooGenericExceptionCaught")
fun <T> SendChannel<T>.tryOffer(message: T) {
    try {
        // This calls the channel's own non-suspending trySend, because the suspend extension above
        // can't be called here. A full or closed channel makes it return a failed result rather
        // than throw, and that result is ignored.
        trySend(message)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Runs a [select] with the given clauses over and over, never returning.
 */
suspend inline fun selectLoop(crossinline block: SelectBuilder<Unit>.() -> Unit) {
    // This leaves only through an exception such as cancellation.
    while (true) {
        select(block)
    }
}

/**
 * Maps two [RequestResult] in parallel and transforms it to  [RequestResult].
 * If both of the result is failed.
 * the error of the first call will be emitted.
 */
suspend fun <T1, T2, T3> RequestResult<out T1>.mapRequestResults(
    additionalRequest: RequestResult<out T2>,
    error: suspend (Throwable) -> RequestResult<T3> = { RequestResult.Error(it) },
    // Last, so that a trailing lambda is the mapper.
    mapper: suspend (T1, T2) -> RequestResult<T3>,
): RequestResult<out T3> = coroutineScope {
    // Both results are already computed, so each async only returns its value. The list keeps
    // the order receiver, additionalRequest for the casts below.
    val result = awaitAll(
        async { this@mapRequestResults },
        async { additionalRequest },
    )
    if (result.none { it is RequestResult.Error }) {
        mapper.invoke(
            (result[0] as RequestResult.Success<T1>).data,
            (result[1] as RequestResult.Success<T2>).data,
        )
    } else {
        // Errors are searched in order, so the receiver's error wins when both fail.
        val firstError = result.first { it is RequestResult.Error } as RequestResult.Error
        error.invoke(firstError.error)
    }
}

/**
 * Maps two [RequestResult]  if both is valid
 * otherwise the first error will be emitted.
 */
suspend fun <T1, T2, T3> mergeRequests(
    t1: RequestResult<out T1>,
    t2: RequestResult<out T2>,
    success: suspend (T1, T2) -> RequestResult<out T3>,
): RequestResult<out T3> = when {
    // t1 is checked first, so its error wins when both fail. success runs only when both succeed.
    t1 is RequestResult.Error -> RequestResult.Error(t1.error)
    t2 is RequestResult.Error -> RequestResult.Error(t2.error)
    else                      -> success.invoke(
        (t1 as RequestResult.Success<T1>).data,
        (t2 as RequestResult.Success<T2>).data,
    )
}

suspend fun <T, D> Flow<RequestResult<out T>>.mapOnSuccess(
    action: suspend (data: T) -> RequestResult<out D>,
): Flow<RequestResult<out D>> = this.map {
    when (it) {
        is RequestResult.Success -> action.invoke(it.data)
        is RequestResult.Error   -> RequestResult.Error(it.error)
    }
}
