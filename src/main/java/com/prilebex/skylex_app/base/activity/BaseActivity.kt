/*
 * Sets the status bar color, inflates the given layout and then calls afterCreate for subclass
 * setup. Extension helpers bind a view model's state, error and event streams to this activity's
 * lifecycle, with state going through SafeObserver and errors and events through EventObserver.
 */
package com.prilebex.skylex_app.base.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.prilebex.base.utils.EventObserver
import com.prilebex.base.utils.SafeObserver
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.vm.BaseViewEvent
import com.prilebex.skylex_app.base.vm.BaseVm
import com.prilebex.skylex_app.base.vm.BaseVmState

abstract class BaseActivity(
    @LayoutRes private val layoutId: Int
) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(window) {
            // The translucent status flag is cleared so that the status bar color set below can
            // show.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = ContextCompat.getColor(this@BaseActivity, R.color.status_bar_color)
        }
        setContentView(layoutId)
        // afterCreate runs only after setContentView, so subclasses can look up views from
        // layoutId there.
        afterCreate(savedInstanceState)
    }

    /**
     * Empty by default, so subclasses override it only when they need setup.
     */
    open fun afterCreate(savedInstanceState: Bundle?) {}

    open fun onNewEvent(event: BaseViewEvent) {}

    protected fun <S : BaseVmState> BaseVm<S>.subscribeToVmState(
        onStateUpdate: (S) -> Unit
    ) {
        val observer = SafeObserver<S> { state ->
            onStateUpdate.invoke(state)
        }
        // The activity is the lifecycle owner, so updates arrive only while it is active and the
        // observer is removed when it is destroyed.
        stateData.observe(this@BaseActivity, observer)
    }

    protected fun <S : BaseVmState> BaseVm<S>.subscribeToVmError(
        onNewError: (Throwable) -> Unit
    ) {
        // Errors come wrapped in events and go through EventObserver.
        errorData.observe(this@BaseActivity, EventObserver {
            onNewError(it)
        })
    }

    protected fun <S : BaseVmState> BaseVm<S>.subscribeToVmEvent(
        onNewEvent: (BaseViewEvent) -> Unit
    ) {
        eventData.observe(this@BaseActivity, EventObserver {
            onNewEvent(it)
        })
    }
}
