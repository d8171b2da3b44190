/*
 * Glide transformation that draws the loaded bitmap onto a larger ARGB_8888 canvas and strokes a
 * rounded rectangle around it in borderColor. The outWidth and outHeight Glide requests are not
 * used. The result is the source plus twice borderSize plus twice borderPadding on each axis. The
 * cache key, equals and hashCode all depend on the same three constructor values, so instances
 * with equal settings share cached results.
 */
package com.prilebex.skylex_app.base.utils.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

class BorderTransformation(
    private val borderSize: Float,
    private val borderCorners: Float,
    @ColorInt private val borderColor: Int
) : BitmapTransformation() {
    private val VERSION = 1

    private val ID = "com.prilebex.skylex_app.base.utils.glide.BorderTransformation.$VERSION"

    private val ID_BYTES = ID.toByteArray(Key.CHARSET)

    private val borderPadding = 5

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // After the ID bytes come 12 bytes holding borderSize, borderCorners and borderColor at 4
        // bytes each, so changing any of them changes the disk cache key.
        messageDigest.update(
            ByteBuffer.allocate(12).putFloat(borderSize).putFloat(borderCorners).putInt(borderColor).array()
        )
    }

    override fun equals(other: Any?): Boolean {
        return other is BorderTransformation &&
            other.borderSize == borderSize &&
            other.borderCorners == borderCorners &&
            other.borderColor == borderColor
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal instances get equal hashes.
        return listOf(ID, borderSize, borderCorners, borderColor).hashCode()
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return addBorder(toTransform)
    }


    private fun addBorder(source: Bitmap): Bitmap {
        // With borderSize 4, padding 5 and a 100 wide source, sizeToAdd is 8 and the result is 100
        // + 8 + 10 = 118 wide. The stroke is centred on the path inset 6 from each edge and spans
        // 4 to 8. The source is drawn from 9 to 109, so the stroke never overlaps the image.
        val sizeToAdd = (borderSize * 2).toInt()
        val result = Bitmap.createBitmap(
            source.width + sizeToAdd + borderPadding * 2,
            source.height + sizeToAdd + borderPadding * 2,
            Bitmap.Config.ARGB_8888
        )

        val paint = Paint()


        val canvas = Canvas(result)
        paint.run {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = borderSize
        }
        canvas.drawRoundRect(
            borderPadding * 1.2f,
            borderPadding * 1.2f,
            result.width - borderPadding * 1.2f,
            result.height - borderPadding * 1.2f,
            borderCorners,
            borderCorners,
            paint
        )
        // The same paint is reused to draw the bitmap, with anti-aliasing turned off.
        paint.isAntiAlias = false
        canvas.drawBitmap(source, borderSize + borderPadding, borderSize + borderPadding, paint)
        return result
    }
}
