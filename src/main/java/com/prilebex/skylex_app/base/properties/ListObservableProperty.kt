/*
 * List-typed AbstractObservableProperty; the one-argument constructor forwards an initial list.
 */
package com.prilebex.skylex_app.base.properties

class ListObservableProperty<T> : AbstractObservableProperty<List<T>> {

    constructor()

    constructor(initialValue: List<T>) : super(initialValue)
}
