/*
 * No-op LoadingPlaceholder: every state passed to renderLoading is ignored.
 */
package com.prilebex.skylex_app.base.loading

import com.prilebex.skylex_app.base.vm.LoadingState

class StubLoader : LoadingPlaceholder {
    override fun renderLoading(state: LoadingState) {
    }
}
