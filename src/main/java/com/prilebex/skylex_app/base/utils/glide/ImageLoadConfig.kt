package com.prilebex.skylex_app.base.utils.glide

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Transformation

/**
 * How [loadRemote], [loadFile], [loadAvatar] and [loadResource] show an image. [placeholder] and
 * [errorImage] take a drawable or a colour resource. Each setting is also settable with a setX
 * call.
 */
class ImageLoadConfig {

    internal val transformations = mutableListOf<Transformation<Bitmap>>()

    @DrawableRes
    @set:JvmName("placeholderValue")
    var placeholder: Int? = null

    @DrawableRes
    @set:JvmName("errorImageValue")
    var errorImage: Int? = null

    var roundedCorners: RoundedCornersType = RoundedCornersType.None

    @set:JvmName("resizeTypeValue")
    var resizeType: ResizeType = ResizeType.None

    /** Transformations run in the order added, before [roundedCorners]. */
    fun addTransformation(transformation: Transformation<Bitmap>) {
        transformations.add(transformation)
    }

    fun setPlaceholder(@DrawableRes placeholder: Int) {
        this.placeholder = placeholder
    }

    fun setErrorImage(@DrawableRes errorImage: Int) {
        this.errorImage = errorImage
    }

    fun setResizeType(resizeType: ResizeType) {
        this.resizeType = resizeType
    }
}
