/*
 * Binds ProfilePhotoState items into PhotoView rows and passes a tap on a photo to the
 * onPhotoClick callback. Each Holder's listener reads onPhotoClick only when a tap happens, so a
 * callback set after binding still gets the taps.
 */
package com.prilebex.skylex_app.features.lawyer_profile.controller

import android.view.ViewGroup
import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.features.lawyer_profile_editor.ProfilePhotoState
import com.prilebex.skylex_app.view.PhotoView
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class PhotosController : BindableItemController<ProfilePhotoState, PhotosController.Holder>() {

    /**
     * By default this does nothing until a caller assigns a handler.
     */
    var onPhotoClick: (UserAvatar) -> Unit = {}

    /**
     * The id comes from the state's hashCode, so states with equal hashes share an id.
     */
    override fun getItemId(data: ProfilePhotoState): String = data.hashCode().toString()

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) : BindableViewHolder<ProfilePhotoState>(parent, R.layout.item_photo) {

        override fun bind(data: ProfilePhotoState) {
            // The cast needs the item_photo layout to have a PhotoView as its root view.
            val view = itemView as PhotoView
            view.populate(data)
            // The listener is set again on every bind, so a recycled view reports the photo of the
            // item it shows now.
            view.setOnClickListener {
                onPhotoClick(data.photo)
            }
        }
    }
}
