/*
 * Holds the about screen's observable state: the app version name that the fragment binds to its
 * text.
 */
package com.prilebex.skylex_app.features.about

import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState

class AboutState : BaseVmState() {
    val appVersionName = StringObservableProperty()
}
