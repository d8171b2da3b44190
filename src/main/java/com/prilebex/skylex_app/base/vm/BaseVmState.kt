/*
 * Base screen state holding the loading mode, which starts at None.
 */
package com.prilebex.skylex_app.base.vm

open class BaseVmState {

    var loading: LoadingState = LoadingState.None

}
