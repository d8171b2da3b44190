// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) BaseViewHolder: a ViewHolder over an inflated layout.
package ru.surfstudio.android.easyadapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    constructor(parent: ViewGroup, @LayoutRes layoutId: Int) :
        this(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
}
