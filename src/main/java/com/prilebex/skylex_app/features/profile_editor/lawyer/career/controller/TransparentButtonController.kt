/*
 * Renders a string as a MaterialButton row whose click calls the constructor's callback. The
 * string serves as both the label and the item id.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.career.controller

import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import com.prilebex.skylex_app.R
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class TransparentButtonController(
    private val onAddClick: () -> Unit
) : BindableItemController<String, TransparentButtonController.Holder>() {

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    /**
     * Because the label is the id, two buttons with the same text share an id.
     */
    override fun getItemId(data: String): String = data

    inner class Holder(
        parent: ViewGroup
    ) : BindableViewHolder<String>(parent, R.layout.item_transparent_text_button) {

        override fun bind(data: String) {
            (itemView as MaterialButton).apply {
                text = data
                setOnClickListener { onAddClick() }
            }
        }
    }
}
