// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) NoDataItemController: makes a row that carries no data.
package ru.surfstudio.android.easyadapter.controller

import android.view.ViewGroup
import ru.surfstudio.android.easyadapter.holder.BaseViewHolder
import ru.surfstudio.android.easyadapter.item.NoDataItem

abstract class NoDataItemController<H : BaseViewHolder> {

    private val defaultViewType = newViewType()

    abstract fun createViewHolder(parent: ViewGroup): H

    abstract fun bind(holder: H, item: NoDataItem<H>)

    open fun viewType(): Int = defaultViewType
}
