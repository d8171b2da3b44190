package com.prilebex.base.utils

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * A copy of the activity's inflater that asks [factory] first for each view. When it gives null,
 * the activity's own factory (and then the framework) creates the view as usual.
 */
fun Activity.copyInflater(
    factory: (parent: View?, name: String, context: Context, attrs: AttributeSet) -> View?,
): LayoutInflater = layoutInflater.cloneInContext(this).apply {
    factory2 = object : LayoutInflater.Factory2 {
        override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
            factory(parent, name, context, attrs)

        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
            factory(null, name, context, attrs)
    }
}
