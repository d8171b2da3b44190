/*
 * Binds each UserAvatar to a zoomable PhotoView page built from item_lawyer_photo. The holder
 * loads the avatar's path as a remote image and passes any tap on the photo to the callback given
 * to the controller.
 */
package com.prilebex.skylex_app.features.lawyer_profile.photo_viewer.controller

import android.view.ViewGroup
import com.github.chrisbanes.photoview.PhotoView
import com.prilebex.domain.user.UserAvatar
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import ru.surfstudio.android.easyadapter.controller.BindableItemController
import ru.surfstudio.android.easyadapter.holder.BindableViewHolder

class LawyerPhotoController(
    private val onPhotoClicked: () -> Unit,
) : BindableItemController<UserAvatar, LawyerPhotoController.Holder>() {

    /**
     * Ids are the avatar's hashCode as a string, so avatars with equal hash codes get the same id.
     */
    override fun getItemId(item: UserAvatar): String = item.hashCode().toString()

    override fun createViewHolder(parent: ViewGroup): Holder = Holder(parent)

    inner class Holder(parent: ViewGroup) :
        BindableViewHolder<UserAvatar>(parent, R.layout.item_lawyer_photo) {

        // The cast requires the layout's root view to be a PhotoView.
        override fun bind(item: UserAvatar) = with(itemView as PhotoView) {
            loadRemote(item.path)
            setOnClickListener { onPhotoClicked() }
        }
    }
}
