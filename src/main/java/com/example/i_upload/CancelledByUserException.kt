/*
 * Cancellation cause that completion handling reports as a user cancel, not an error.
 */
package com.example.i_upload

import java.util.concurrent.CancellationException

class CancelledByUserException : CancellationException()
