/*
 * Shows a phone keypad whose digit, star and plus keys pass their own label text to onButtonClick,
 * while the floating call button fires onCallClick. The layout is inflated first, then a single
 * shared listener is attached to every key. Listeners read the callback properties when a tap
 * happens, so callers can assign them any time after construction.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prilebex.skylex_app.R

/**
 * @see view_phone_keyboard
 */
class PhoneKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Defaults to a no-op, so taps before a caller assigns a handler do nothing.
     */
    var onCallClick: () -> Unit = {}

    /**
     * Receives the tapped key's visible label, for example "7" or "+", not its view id.
     */
    var onButtonClick: (String) -> Unit = {}

    // Must be initialized before the init block, which wires it to the buttons
    private val buttonClickAction = fun(buttonView: View) {
        // The cast holds because initListeners attaches this action only to TextView keys.
        val value = (buttonView as TextView).text.toString()
        onButtonClick(value)
    }

    init {
        // Inflating into this adds the keys as children, which initListeners needs before
        // findViewById can find them.
        inflate(context, R.layout.view_phone_keyboard, this)
        initListeners()
    }

    private fun initListeners() {
        // The lambda calls onCallClick at tap time, so a handler assigned later still takes
        // effect.
        this.findViewById<FloatingActionButton>(R.id.fab_call).setOnClickListener { onCallClick() }
        this.findViewById<TextView>(R.id.tv_one).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_two).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_three).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_four).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_five).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_six).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_seven).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_eight).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_nine).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_plus).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_number).setOnClickListener(this.buttonClickAction)
        this.findViewById<TextView>(R.id.tv_zero).setOnClickListener(this.buttonClickAction)
    }

}
