// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) BindableItemController: makes and names the rows of one kind of data.
package ru.surfstudio.android.easyadapter.controller

import android.view.ViewGroup
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder
import java.util.concurrent.atomic.AtomicInteger

private val viewTypes = AtomicInteger(1_000_000)

/** A view type of its own for each controller, so a holder is only ever reused by the controller that made it. */
internal fun newViewType(): Int = viewTypes.incrementAndGet()

abstract class BindableItemController<T, H : BindableViewHolder<T>> {

    private val defaultViewType = newViewType()

    abstract fun createViewHolder(parent: ViewGroup): H

    /** Identifies the item across lists (the adapter's diffing: same id = same row). */
    abstract fun getItemId(item: T): Any

    open fun viewType(): Int = defaultViewType
}
