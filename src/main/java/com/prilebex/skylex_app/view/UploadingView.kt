/*
 * Shows an attachment's upload or download status as a progress control with a state icon and, for
 * images still in progress, a rounded preview of the local file. A caller draws the full state
 * with render, then pushes progress numbers through setProgress and can swap just the icon with
 * updateIcon. Taps on the progress control are forwarded to onProgressClickListener.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.prilebex.base.utils.dpToPx
import com.prilebex.domain.attachments.MessageAttachment
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.glide.loadFile
import com.prilebex.skylex_app.base.utils.glide.ResizeType
import kotlinx.android.synthetic.main.view_uploading.view.*

class UploadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // Both sizes are computed once at construction, so the preview becomes a 64 by 64 dp square
    // with 10 dp corners.
    private val previewCornerRadius = 10.dpToPx
    private val previewSize = 64.dpToPx

    // Renames the JVM setter so it does not clash with setOnProgressClickListener below, which
    // would otherwise compile to the same method signature taking a function.
    @set:JvmName("onProgressClickListenerValue")
    var onProgressClickListener: () -> Unit = {}
    fun setOnProgressClickListener(action: () -> Unit) { onProgressClickListener = action }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_uploading, this)
        // The lambda reads onProgressClickListener at tap time, so a listener assigned after
        // construction still takes effect.
        v_progress.setOnClickListener { onProgressClickListener() }
    }

    fun render(state: UploadingViewState, attachment: MessageAttachment) {
        when (state) {
            // Progress states keep whatever progress value is already shown; only the two idle
            // states below reset it to 0.
            UploadingViewState.ImageProgress, UploadingViewState.FileProgress -> {
                iv_preview.isVisible = attachment.isImage()
                v_progress.updateIcon(R.drawable.ic_close)

                if (attachment.isImage()) {
                    // Runs only for images, matching the preview visibility set just above.
                    iv_preview.loadFile(attachment.localPath) {
                        addTransformation(CenterCrop())
                        addTransformation(RoundedCorners(previewCornerRadius))
                        setResizeType(ResizeType.Resize(previewSize, previewSize))
                    }
                }
            }
            UploadingViewState.FileReady -> {
                iv_preview.isVisible = false
                v_progress.updateProgress(0)
                v_progress.updateIcon(R.drawable.ic_attach_file)
            }
            UploadingViewState.FileNotDownloaded -> {
                iv_preview.isVisible = false
                v_progress.updateProgress(0)
                v_progress.updateIcon(R.drawable.ic_download_arrow)
            }
        }
    }

    // Swaps only the icon, using the same state-to-icon mapping as render, and leaves the preview
    // and progress value untouched.
    fun updateIcon(progress: UploadingViewState) {
        v_progress.updateIcon(
            when (progress) {
                UploadingViewState.FileProgress,
                UploadingViewState.ImageProgress -> R.drawable.ic_close
                UploadingViewState.FileReady -> R.drawable.ic_attach_file
                UploadingViewState.FileNotDownloaded -> R.drawable.ic_download_arrow
            }
        )
    }

    // Passes the value straight to the progress control; no range check is done here.
    fun setProgress(progress: Int) {
        v_progress.updateProgress(progress)
    }
}
