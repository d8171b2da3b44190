/*
 * Loads an image from a URL, a file or a drawable resource into the view with Glide, shaping the
 * request by an ImageLoadConfig built from the caller's block. Each public function only picks the
 * source. The private load then applies the placeholder, error image and fixed size, then the
 * transformations, and starts the request into the view.
 */
package com.prilebex.skylex_app.base.utils.glide

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File

/** Shows the image at [url]. */
fun ImageView.loadRemote(url: String, config: ImageLoadConfig.() -> Unit = {}) =
    load(Glide.with(this).load(url), config)

/** Shows the image file at [path]. */
fun ImageView.loadFile(path: String, config: ImageLoadConfig.() -> Unit = {}) =
    load(Glide.with(this).load(File(path)), config)

/** Shows the avatar at [path] (a URL), cut to a circle. */
fun ImageView.loadAvatar(path: String, config: ImageLoadConfig.() -> Unit = {}) =
    loadRemote(path) {
        // Set before config runs, so a caller's block can still replace the circle.
        roundedCorners = RoundedCornersType.Circle
        config()
    }

fun ImageView.loadResource(@DrawableRes resId: Int, config: ImageLoadConfig.() -> Unit = {}) =
    load(Glide.with(this).load(resId), config)

private fun <T> ImageView.load(request: RequestBuilder<T>, configure: ImageLoadConfig.() -> Unit) {
    val config = ImageLoadConfig().apply(configure)
    var builder = request
    // Each option returns a request, so builder is reassigned at every step.
    config.placeholder?.let { builder = builder.placeholder(it) }
    config.errorImage?.let { builder = builder.error(it) }
    (config.resizeType as? ResizeType.Resize)?.let { builder = builder.override(it.width, it.height) }
    // Corner rounding comes after the caller's transformations, so a circle crop cuts the already
    // transformed bitmap.
    val transformations: List<Transformation<Bitmap>> = config.transformations + when (val corners = config.roundedCorners) {
        RoundedCornersType.None -> emptyList()
        RoundedCornersType.Circle -> listOf(CircleCrop())
        is RoundedCornersType.EqualCorners -> listOf(RoundedCorners(corners.radius))
    }
    if (transformations.isNotEmpty()) {
        builder = builder.transform(MultiTransformation(transformations))
    }
    builder.into(this)
}
