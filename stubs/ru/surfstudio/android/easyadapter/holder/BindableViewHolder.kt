// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) BindableViewHolder: a holder that shows one data item.
package ru.surfstudio.android.easyadapter.holder

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

abstract class BindableViewHolder<T> : BaseViewHolder {

    constructor(itemView: View) : super(itemView)

    constructor(parent: ViewGroup, @LayoutRes layoutId: Int) : super(parent, layoutId)

    abstract fun bind(data: T)
}
