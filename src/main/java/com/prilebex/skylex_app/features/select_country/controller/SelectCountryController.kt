/*
 * Adapter controller that shows each Country as a row with its name, upper-cased ISO code and
 * phone code, and passes row taps to the onItemSelected callback given to the constructor.
 */
package com.prilebex.skylex_app.features.select_country.controller

import android.view.ViewGroup
import android.widget.TextView
import com.prilebex.domain.Country
import com.prilebex.skylex_app.R
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class SelectCountryController(
        private val onItemSelected: (country: Country) -> Unit
) : BindableItemController<Country, SelectCountryController.Holder>() {

    /**
     * The id is the country's hash code as a string, so two countries with equal hash codes share
     * an id.
     */
    override fun getItemId(item: Country): String = item.hashCode().toString()

    override fun createViewHolder(parent: ViewGroup) = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<Country>(parent, R.layout.item_select_country) {

        override fun bind(item: Country) {
            itemView.findViewById<TextView>(R.id.tv_name).text = itemView.context.getString(R.string.select_country_name, item.name, item.iso.toUpperCase())
            itemView.findViewById<TextView>(R.id.tv_code).text = itemView.context.getString(R.string.select_country_code, item.phoneCode)

            // The listener is set again on every bind, so a reused holder reports the country it
            // currently shows.
            itemView.setOnClickListener { onItemSelected(item) }
        }
    }
}
