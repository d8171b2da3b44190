/*
 * Shows a rounded card holding either an "add" panel or a profile photo. Init sets an 8 dp corner
 * radius with no elevation. populate shows the add panel when the photo path is empty. Otherwise
 * it loads the image through loadFile for the Added state or loadRemote for any other state, then
 * hides the add panel.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.card.MaterialCardView
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadFile
import com.prilebex.skylex_app.base.utils.glide.loadRemote
import com.prilebex.skylex_app.features.lawyer_profile_editor.ProfilePhotoState

/**
 * @see view_photo
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : MaterialCardView(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.view_photo, this)
        radius = 8.dpToPx.toFloat()
        elevation = 0f
    }

    fun populate(item: ProfilePhotoState) {
        // This runs before the state check, so even an Added item with an empty path shows the add
        // panel.
        if (item.photo.path.isEmpty()) {
            this.findViewById<ConstraintLayout>(R.id.cl_add).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
            return
        }
        // Only Added goes through loadFile; every other ProfilePhotoState subtype takes the remote
        // branch.
        when (item) {
            is ProfilePhotoState.Added -> {
                this.findViewById<ImageView>(R.id.iv_image).loadFile(item.photo.path) {
                    // The silver_chalice colour is the loading placeholder, and CenterCrop fills
                    // the card.
                    setPlaceholder(R.color.silver_chalice)
                    addTransformation(CenterCrop())
                }
            }
            else -> {
                this.findViewById<ImageView>(R.id.iv_image).loadRemote(item.photo.path) {
                    setPlaceholder(R.color.silver_chalice)
                    addTransformation(CenterCrop())
                }
            }
        }
        // Both load branches reach this point, and it undoes the add-panel state an earlier
        // empty-path call may have left.
        this.findViewById<ConstraintLayout>(R.id.cl_add).visibility = View.GONE
        this.findViewById<ImageView>(R.id.iv_image).visibility = View.VISIBLE
    }

}
