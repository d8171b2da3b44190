// Stands in for the getScope() form of Koin 2.1's org.koin.ext.scope (own file: same JVM name as the property's getter).
package org.koin.ext

import org.koin.core.scope.Scope

fun <T : Any> T.getScope(): Scope = scope
