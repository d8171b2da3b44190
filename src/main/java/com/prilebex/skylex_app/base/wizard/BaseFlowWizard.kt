/*
 * Optional Bundle hooks for saving and restoring wizard state; both default to no-ops.
 */
package com.prilebex.skylex_app.base.wizard

import android.os.Bundle

interface BaseFlowWizard {
    fun saveState(bundle: Bundle) {}
    fun restoreState(bundle: Bundle?) {}
}
