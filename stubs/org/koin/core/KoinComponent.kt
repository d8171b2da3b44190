// Stands in for Koin 2.1's org.koin.core.KoinComponent and org.koin.core.inject: handed on to io.insert-koin 2.2.3.
@file:OptIn(KoinApiExtension::class)

package org.koin.core

import org.koin.core.component.KoinApiExtension
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.component.inject as koinInject

typealias KoinComponent = org.koin.core.component.KoinComponent

inline fun <reified T : Any> KoinComponent.inject(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = koinInject(qualifier, parameters = parameters)
