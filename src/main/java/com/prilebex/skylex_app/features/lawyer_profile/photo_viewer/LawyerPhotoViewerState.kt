/*
 * Bundles the photo viewer's screen state: the lawyer profile, the photo list, the current photo's
 * description and number label, a delete toggle and loading status. All but the profile are
 * observable properties.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer

import com.prilebex.domain.user.FullLawyerInfo
import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.properties.StateValue
import com.prilebex.skylex_app.base.properties.StringObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.data.DescriptionState

class LawyerPhotoViewerState : BaseVmState() {

    /**
     * This is a plain var, so changes here notify no observers; it starts as None.
     */
    var fullSelfProfileInfo: StateValue<FullLawyerInfo> = StateValue.None
    val photos = ListObservableProperty<UserAvatar>()
    val photoDescription = AbstractObservableProperty<DescriptionState>(DescriptionState.None)
    val photoNumber = StringObservableProperty()
    /**
     * Deletion starts disabled.
     */
    val isDeleteEnabled = BooleanObservableProperty(false)

    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
}
