/*
 * Base ViewModel that runs coroutines on a default dispatcher under a supervisor job and exposes a
 * mutable state object, plus events and errors, through LiveData. Subclasses change state in place
 * and call render to publish it. Request results are unpacked on the main dispatcher. Successes go
 * to a callback, and errors go to onError, which clears loading, re-renders, emits the error and
 * shows a toast.
 */
package com.prilebex.skylex_app.base.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prilebex.base.errors.CallANumberError
import com.prilebex.base.errors.NoEmailClientFoundError
import com.prilebex.base.errors.OpenAddressInMapError
import com.prilebex.base.errors.OpenWebLinkError
import com.prilebex.base.errors.RecordAudioError
import com.prilebex.base.errors.ShortAudioMessage
import com.prilebex.base.log.SkylexLog
import com.prilebex.base.message.MessageController
import com.prilebex.base.utils.DispatchersProvider
import com.prilebex.base.utils.RequestResult
import com.prilebex.base.utils.VmEvent
import com.prilebex.firebase.error.CurrentUserNotFoundException
import com.prilebex.firebase.error.UserUpdateException
import com.prilebex.navigation.GlobalRouter
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.navigation.CiceroneHolder
import com.prilebex.skylex_app.i_deeplinks.UnableToShareError
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseVm<S: BaseVmState>: ViewModel(), KoinComponent, CoroutineScope {

    /**
     * A supervisor job means one failing child coroutine does not cancel its siblings or the
     * scope.
     */
    private val parentJob = SupervisorJob()
    protected val ciceroneHolder: CiceroneHolder by inject()
    val router: GlobalRouter by inject()
    val messageController: MessageController by inject()

    protected val dispatchers: DispatchersProvider by inject()
    /**
     * Reading dispatchers here resolves the lazy Koin injection while the object is being
     * constructed.
     */
    override val coroutineContext: CoroutineContext = dispatchers.default() + parentJob

    /**
     * A single mutable instance; subclasses change its fields and then publish it with render.
     */
    abstract val state: S

    protected val stateLiveData = MutableLiveData<S>()
    protected val eventLiveData = MutableLiveData<VmEvent<BaseViewEvent>>()
    protected val errorLiveData = MutableLiveData<VmEvent<Throwable>>()

    val stateData: LiveData<S> get() = stateLiveData
    val eventData: LiveData<VmEvent<BaseViewEvent>> get() = eventLiveData
    val errorData: LiveData<VmEvent<Throwable>> get() = errorLiveData

    /**
     * Cancels only the children of parentJob, which stops the coroutines launched from this scope.
     */
    override fun onCleared() {
        parentJob.cancelChildren()
    }

    /**
     * Can be called from any thread because the write is launched on Dispatchers.Main; observers
     * receive the same state instance every time.
     */
    fun render() {
        launch(Dispatchers.Main) {
            stateLiveData.value = state
        }
    }

    /**
     * Must run on the main thread because it writes LiveData with setValue, which handleResult
     * ensures through runOnUi. It resets loading to None before rendering so the UI drops any
     * progress indicator.
     */
    open fun onError(error: Throwable) {
        SkylexLog.log( "error: ${error.message}")
        state.loading = LoadingState.None
        renderOnMainThread()
        errorLiveData.value = VmEvent(error)
        showErrorMessage(error)
    }

    /**
     * Writes synchronously, so callers must already be on the main thread, because setValue throws
     * otherwise.
     */
    private fun renderOnMainThread() {
        stateLiveData.value = state
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun sendEvent(event: BaseViewEvent) {
        eventLiveData.value = VmEvent(event)
    }

    protected suspend fun runOnUi(block: suspend () -> Unit) {
        withContext(dispatchers.main()) {
            block()
        }
    }

    /**
     * Branches on the main dispatcher: Success goes to block, and Error goes to onError, which
     * resets loading and shows a toast.
     */
    suspend fun <T> RequestResult<T>.handleResult(block: suspend (success: RequestResult.Success<T>) -> Unit) {
        runOnUi {
            when (val result = this@handleResult) {
                is RequestResult.Success -> block(result)
                is RequestResult.Error -> onError(result.error)
            }
        }
    }

    /**
     * JvmName avoids a JVM signature clash with the extension above, which compiles to the same
     * parameter list.
     */
    @JvmName("handleRequestResult")
    suspend fun <T> handleResult(result: RequestResult<T>, successHandler: suspend (success: RequestResult.Success<T>) -> Unit) =
        result.handleResult(successHandler)

    /**
     * Works like handleResult, but errors go to the caller's lambda instead of onError, so loading
     * is not reset and no toast appears.
     */
    suspend fun <T> RequestResult<T>.handleResultWithError(success: suspend (success: RequestResult.Success<T>) -> Unit, error: suspend (error: Throwable) -> Unit) {
        runOnUi {
            when (val result = this@handleResultWithError) {
                is RequestResult.Success -> success(result)
                is RequestResult.Error -> error(result.error)
            }
        }
    }

    @JvmName("handleRequestResultWithError")
    suspend fun <T> handleResultWithError(result: RequestResult<T>, success: suspend (success: RequestResult.Success<T>) -> Unit, error: suspend (error: Throwable) -> Unit) =
        result.handleResultWithError(success, error)

    /**
     * Maps known error types to toast messages, with the first matching branch winning.
     * CurrentUserNotFoundException and any unlisted error get the generic unspecified message.
     */
    open fun showErrorMessage(error: Throwable) {
        when(error) {
            is UserUpdateException -> messageController.showToast(R.string.error_user_update_error)
            is CurrentUserNotFoundException -> messageController.showToast(R.string.error_unspecified)
            is NoEmailClientFoundError -> messageController.showToast(R.string.error_no_email_client)
            is OpenWebLinkError -> messageController.showToast(R.string.error_open_web_link)
            is CallANumberError -> messageController.showToast(R.string.error_call_a_number)
            is OpenAddressInMapError -> messageController.showToast(R.string.error_open_address)
            is UnableToShareError -> messageController.showToast(R.string.error_share)
            is RecordAudioError -> messageController.showToast(R.string.error_record_audio)
            is ShortAudioMessage -> messageController.showToast(R.string.error_record_audio_short)
            else -> messageController.showToast(R.string.error_unspecified)
        }
    }

    /**
     * Delegates back navigation to the injected global router.
     */
    open fun exit() {
        router.exit()
    }
}
