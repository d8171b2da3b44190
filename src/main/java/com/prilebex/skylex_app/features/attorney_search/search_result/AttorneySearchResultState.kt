/*
 * Holds the observable properties that the result fragment binds to its views. updateUsers and
 * onError choose which of the list, empty and error views is shown. Each call sets exactly one of
 * the three to true, and all start false. loadingState is not changed here.
 */
package com.prilebex.skylex_app.features.attorney_search.search_result

import com.prilebex.domain.user.AttorneySearchResultInfo
import com.prilebex.skylex_app.base.properties.AbstractObservableProperty
import com.prilebex.skylex_app.base.properties.BooleanObservableProperty
import com.prilebex.skylex_app.base.properties.ListObservableProperty
import com.prilebex.skylex_app.base.vm.BaseVmState
import com.prilebex.skylex_app.base.vm.LoadingState

class AttorneySearchResultState : BaseVmState() {
    val isRecyclerVisible = BooleanObservableProperty(false)
    val isEmptyViewVisible = BooleanObservableProperty(false)
    val isErrorViewVisible = BooleanObservableProperty(false)
    val usersList = ListObservableProperty<AttorneySearchResultInfo>()
    val loadingState: AbstractObservableProperty<LoadingState> = AbstractObservableProperty(LoadingState.None)

    fun updateUsers(users: List<AttorneySearchResultInfo>) {
        // The list is posted even when it is empty, so the adapter is rebuilt and old rows are
        // cleared before the empty view appears.
        usersList.post(users)
        if (users.isEmpty()) {
            isRecyclerVisible.post(false)
            isErrorViewVisible.post(false)
            isEmptyViewVisible.post(true)
        } else {
            isRecyclerVisible.post(true)
            isErrorViewVisible.post(false)
            isEmptyViewVisible.post(false)
        }
    }

    /**
     * The users list is left unchanged, so the previous rows stay in the hidden recycler until the
     * next updateUsers call.
     */
    fun onError() {
        isRecyclerVisible.post(false)
        isErrorViewVisible.post(true)
        isEmptyViewVisible.post(false)
    }
}
