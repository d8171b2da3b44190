/*
 * Int-typed AbstractObservableProperty; the one-argument constructor forwards an initial value.
 */
package com.prilebex.skylex_app.base.properties

class IntObservableProperty : AbstractObservableProperty<Int> {
    constructor()
    constructor(initialValue: Int) : super(initialValue)
}
