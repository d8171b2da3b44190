package com.prilebex.skylex_app.utils

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import androidx.annotation.LayoutRes

/**
 * An adapter for an AutoCompleteTextView whose items are already the matches (place predictions),
 * so its filter keeps every item.
 */
class EmptyFilterArrayAdapter(
    context: Context,
    @LayoutRes resource: Int,
    objects: MutableList<String>
) : ArrayAdapter<String>(context, resource, objects) {

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults()

        // The count set here is what the text view reads to decide whether to show its drop-down.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            results?.count = count
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
