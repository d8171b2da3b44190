package com.prilebex.skylex_app.features.chat.controller

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

// Falls back to the parent's inflater when the provider returns none
abstract class InflaterProviderHolder<T>(
    inflater: () -> LayoutInflater?,
    parent: ViewGroup?,
    @LayoutRes content: Int
) : BindableViewHolder<T>(
    (inflater.invoke() ?: LayoutInflater.from(parent?.context))
        .inflate(content, parent, false)
)
