// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) ItemList: the rows an EasyAdapter shows, built fluently.
package ru.surfstudio.android.easyadapter

import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.controller.NoDataItemController
import ru.surfstudio.android.easyadapter.holder.BaseViewHolder
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder
import ru.surfstudio.android.easyadapter.item.BaseItem
import ru.surfstudio.android.easyadapter.item.BindableItem
import ru.surfstudio.android.easyadapter.item.NoDataItem

class ItemList : ArrayList<BaseItem>() {

    /** Picks the controller of each item by the item itself. */
    interface BindableItemControllerProvider<T> {
        fun provide(item: T): BindableItemController<T, out BindableViewHolder<T>>
    }

    fun <T> add(element: T, presenter: BindableItemController<T, *>): ItemList =
        apply { add(BindableItem(element, presenter)) }

    fun <H : BaseViewHolder> add(controller: NoDataItemController<H>): ItemList = apply { add(NoDataItem(controller)) }

    fun <T> addIf(addCondition: Boolean, element: T, presenter: BindableItemController<T, *>): ItemList =
        if (addCondition) add(element, presenter) else this

    fun <T> addAll(data: Collection<T>, presenter: BindableItemController<T, *>): ItemList =
        apply { data.forEach { add(it, presenter) } }

    fun <T> addAll(data: Collection<T>, provider: BindableItemControllerProvider<T>): ItemList =
        apply { data.forEach { add(it, provider.provide(it)) } }

    fun <T> addAllIf(addCondition: Boolean, data: Collection<T>, presenter: BindableItemController<T, *>): ItemList =
        if (addCondition) addAll(data, presenter) else this

    fun <H : BaseViewHolder> insert(index: Int, controller: NoDataItemController<H>): ItemList = apply { add(index, NoDataItem(controller)) }

    fun <T> insertAll(index: Int, data: Collection<T>, provider: BindableItemControllerProvider<T>): ItemList =
        apply { addAll(index, data.map { BindableItem(it, provider.provide(it)) }) }

    companion object {
        fun create(): ItemList = ItemList()
    }
}
