/*
 * Fixes the property type to String, as bindText expects.
 */
package com.prilebex.skylex_app.base.properties

class StringObservableProperty : AbstractObservableProperty<String> {

    constructor(initialValue: String) : super(initialValue)
    constructor() : super()
}
