/*
 * Checks the RequestResult helpers. wrapResult turns a thrown exception into Error, map and
 * mapResult run only on Success, and the two-result combinators return the first Error without
 * calling the mapper.
 */
package com.prilebex.base.utils

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestResultTest {

    private val failure = IllegalStateException("remote")
    private val other = IllegalArgumentException("local")

    @Test
    fun `chains pass success on and stop at the first error`() = runBlocking {
        assertEquals(RequestResult.Error(failure), wrapResult<Int> { throw failure })
        assertEquals(
            RequestResult.Success("3!"),
            wrapResult { 1 }.map { RequestResult.Success(it + 2) }.mapResult { "$it!" }
        )
        // The called flag proves that neither map nor mapResult runs its lambda on an Error.
        var called = false
        val failed = RequestResult.Error(failure).map<Int, Int> { called = true; RequestResult.Success(it) }
        assertEquals(RequestResult.Error(failure), failed.mapResult { called = true })
        assertEquals(false, called)
        // onErrorReturn replaces the Error with the fallback result.
        assertEquals(RequestResult.Success(0), failed.onErrorReturn { RequestResult.Success(0) })
        assertEquals(5, failed.valueOrDefault(5))
    }

    @Test
    fun `mapRequestResults maps two successes and gives the receiver's error first`() = runBlocking {
        val sum = RequestResult.Success(1).mapRequestResults(RequestResult.Success(2)) { a, b ->
            RequestResult.Success(a + b)
        }
        assertEquals(RequestResult.Success(3), sum)
        // noMapper throws if reached, so each passing case shows the mapper was skipped.
        val noMapper: suspend (Int, Int) -> RequestResult<Int> = { _, _ -> error("not called") }
        // When both results are errors, the receiver's error is the one returned.
        assertEquals(
            RequestResult.Error(failure),
            RequestResult.Error(failure).mapRequestResults(RequestResult.Error(other), mapper = noMapper)
        )
        assertEquals(
            RequestResult.Error(other),
            RequestResult.Success(1).mapRequestResults(RequestResult.Error(other), mapper = noMapper)
        )
        // Given the same pair, mergeRequests returns the same Error as the extension call above.
        assertEquals(
            RequestResult.Error(other),
            mergeRequests(RequestResult.Success(1), RequestResult.Error(other), noMapper)
        )
    }
}
