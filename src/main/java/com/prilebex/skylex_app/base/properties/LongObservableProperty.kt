/*
 * Long-typed AbstractObservableProperty; the one-argument constructor forwards an initial value.
 */
package com.prilebex.skylex_app.base.properties

class LongObservableProperty : AbstractObservableProperty<Long> {
    constructor()
    constructor(initialValue: Long) : super(initialValue)
}
