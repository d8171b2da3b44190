/*
 * Observable state shared by profile editor view models: isDataValid drives the apply button,
 * fields feeds renderUserFields, and placePredictions holds place prediction data.
 */
package com.prilebex.skylex_app.features.profile_editor.base

import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo
import com.prilebex.skylex_app.features.profile_editor.data.PlacePredictionsData

abstract class BaseProfileEditorState<T : EditUserFieldsInfo> : BaseVmState() {
    val placePredictions = AbstractObservableProperty<PlacePredictionsData>()
    val isDataValid = BooleanObservableProperty()
    val fields = AbstractObservableProperty<T>()

    /**
     * A nullable read of fields, for callers that may run before any value is set.
     */
    val userFields: T?
        get() = fields.valueOrNull
}
