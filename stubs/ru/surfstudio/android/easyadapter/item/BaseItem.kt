// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) items: one row of an ItemList, with its controller.
package ru.surfstudio.android.easyadapter.item

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.controller.NoDataItemController
import ru.surfstudio.android.easyadapter.holder.BaseViewHolder
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

abstract class BaseItem {
    abstract val viewType: Int
    /** Same id (and view type) in two lists: the same row. */
    abstract val itemId: Any
    /** Same content too: the row needs no new bind. */
    abstract val content: Any?
    abstract fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    abstract fun bind(holder: RecyclerView.ViewHolder)
}

class BindableItem<T>(val data: T, val controller: BindableItemController<T, *>) : BaseItem() {
    override val viewType: Int get() = controller.viewType()
    override val itemId: Any get() = controller.getItemId(data)
    override val content: Any? get() = data
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = controller.createViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun bind(holder: RecyclerView.ViewHolder) = (holder as BindableViewHolder<T>).bind(data)
}

class NoDataItem<H : BaseViewHolder>(val controller: NoDataItemController<H>) : BaseItem() {
    override val viewType: Int get() = controller.viewType()
    override val itemId: Any get() = controller
    override val content: Any? get() = null
    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = controller.createViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun bind(holder: RecyclerView.ViewHolder) = controller.bind(holder as H, this)
}
