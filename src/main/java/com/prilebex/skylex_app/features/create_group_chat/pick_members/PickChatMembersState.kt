/*
 * Holds the observable properties the member picker binds to: loading status, selectable members,
 * how many are selected, and whether Next is enabled.
 */
package com.prilebex.skylex_app.features.create_group_chat.pick_members

import com.prilebex.base.data_wrapper.selectable.SelectableData
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.IntObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState
import com.prilebex.skylex_app.features.create_group_chat.pick_members.data.ChatMemberInfo

class PickChatMembersState : BaseVmState() {
    val loadingState = AbstractObservableProperty<LoadingState>(LoadingState.None)
    val members = ListObservableProperty<SelectableData<ChatMemberInfo>>()
    val selectedMembersCount = IntObservableProperty(0)
    val canGoNext = BooleanObservableProperty(false)
    /**
     * Computed on every read from members rather than stored, so it always matches the current
     * selections; an unset list gives an empty result.
     */
    val selectedMembers: List<ChatMemberInfo>
        get() = members.getValueOrElse(emptyList())
            .filter { it.isSelected }
            .map { it.data }

}
