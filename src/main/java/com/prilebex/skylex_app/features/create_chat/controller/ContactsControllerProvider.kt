/*
 * Chooses which controller draws each ContactWrapper: ContactKey items go to the title controller
 * and ContactData items to the contact row controller. Both controllers are created once and
 * reused for every item, and the click callback is handed to the row controller.
 */
package com.prilebex.skylex_app.features.create_chat.controller

import com.prilebex.skylex_app.features.create_chat.data.ContactWrapper

import ru.surfstudio.android.easyadapter.ItemList
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class ContactsControllerProvider(
    onContactClickListener: ((String) -> Unit)
) : ItemList.BindableItemControllerProvider<ContactWrapper> {

    private val contactsTitleController = ContactsTitleController()

    private val contactInfoController = ContactInfoController(
        onContactClickListener = onContactClickListener
    )

    override fun provide(item: ContactWrapper): BindableItemController<ContactWrapper, out BindableViewHolder<ContactWrapper>> {
        // Used as an expression with no else branch, this when compiles only while these two are
        // the only ContactWrapper subtypes.
        return when (item) {
            is ContactWrapper.ContactKey -> {
                contactsTitleController
            }
            is ContactWrapper.ContactData -> {
                contactInfoController
            }
        }
    }
}
