/*
 * Boolean-typed AbstractObservableProperty; the one-argument constructor forwards an initial
 * value.
 */
package com.prilebex.skylex_app.base.properties

class BooleanObservableProperty : AbstractObservableProperty<Boolean> {

    constructor()

    constructor(value: Boolean) : super(value)
}
