/*
 * Full-size overlay that renders a LoadingState. It inflates its layout once, hides itself on
 * None, and otherwise shows itself over a background colour chosen for the state.
 */
package com.prilebex.skylex_app.base.loading

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.vm.LoadingState

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), LoadingPlaceholder {

    private val colorLoading = color(R.color.black_50)
    private var colorTransparent = Color.TRANSPARENT
    private val colorFilled = Color.WHITE
    init {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this)
        // Clickable, so the overlay takes touches while visible instead of passing them to the
        // views beneath it.
        isClickable = true
        // The raised elevation draws it above sibling views that have lower elevation.
        ViewCompat.setElevation(this, 8.dpToPx.toFloat())
    }

    override fun renderLoading(state: LoadingState) {
        // Loading, Transparent and Filled differ only in background colour; None alone hides the
        // view.
        when (state) {
            is LoadingState.None -> {
                visibility = View.GONE
            }
            is LoadingState.Loading -> {
                showWithBackground(colorLoading)
            }
            is LoadingState.Transparent -> {
                showWithBackground(colorTransparent)
            }
            is LoadingState.Filled -> {
                showWithBackground(colorFilled)
            }
        }
    }

    /**
     * Sets the colour before making the view visible, so it never appears with the previous
     * state's background.
     */
    private fun showWithBackground(color: Int) {
        setBackgroundColor(color)
        visibility = View.VISIBLE
    }
}
