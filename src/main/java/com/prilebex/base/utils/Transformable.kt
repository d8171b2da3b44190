/*
 * Types convertible to another type, plus a list helper that maps each element through transform.
 */
package com.prilebex.base.utils

interface Transformable<T> {

    fun transform(): T
}

fun <T> List<Transformable<T>>.transform(): List<T> = map { it.transform() }
