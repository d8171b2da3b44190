// Stands in for Koin 2.1's org.koin.ext.scope (get-or-create scope of an object): built on io.insert-koin 2.2.3.
package org.koin.ext

import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

/** The id of this object's scope: its class name and identity. */
internal val Any.scopeId: String get() = "${this::class.getFullName()}@${System.identityHashCode(this)}"

/** This object's scope, created on first use from the `scope<ItsClass> { }` definition. */
val <T : Any> T.scope: Scope
    get() = GlobalContext.get().getOrCreateScope(scopeId, TypeQualifier(this::class), this)
