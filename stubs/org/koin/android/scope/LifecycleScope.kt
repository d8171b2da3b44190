// Stands in for Koin 2.1's org.koin.android.scope.lifecycleScope / currentScope: built on io.insert-koin 2.2.3.
package org.koin.android.scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope
import org.koin.ext.scope
import org.koin.ext.scopeId

/** The owner's scope; when this creates it, it is closed on the owner's ON_DESTROY. */
val LifecycleOwner.lifecycleScope: Scope
    get() = GlobalContext.get().getScopeOrNull(scopeId) ?: scope.also { created ->
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) created.close()
        })
    }

val LifecycleOwner.currentScope: Scope get() = lifecycleScope
