/*
 * Swaps a toolbar between a title mode and a search-field mode, and reports button clicks and
 * query edits back as SelectCountryToolbarEvent values through onToolbarEventAction. The view
 * never changes its own mode: clicks only emit events, so the owner must call render with a
 * SelectCountryToolbarState to change what is shown. A flag keeps programmatic clearing of the
 * field from being reported as a query edit.
 */
package com.prilebex.skylex_app.features.select_country.toolbar

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import com.prilebex.base.utils.dpToPx
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color
import com.prilebex.skylex_app.base.utils.ext.hideKeyboard
import com.prilebex.skylex_app.base.utils.ext.showKeyboard

class SelectCountryToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflation must come before initListeners, since every findViewById lookup needs the inflated
     * children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_select_country_toolbar, this)
        setBackgroundColor(color(R.color.white))
        // DEFAULT_ELEVATION is in dp and is converted to pixels before being applied.
        ViewCompat.setElevation(this, DEFAULT_ELEVATION.dpToPx.toFloat())
        initListeners()
    }

    /**
     * The no-op default drops any event fired before the owner assigns a handler; listeners read
     * this property at click time, so reassigning it later takes effect.
     */
    var onToolbarEventAction: (SelectCountryToolbarEvent) -> Unit = {}
    /**
     * True only while clearSearchFieldSilently runs, so the watcher can skip that edit.
     */
    private var ignoreChanges: Boolean = false

    /**
     * Each branch sets the visibility of all four children, so switching modes in either order
     * leaves nothing from the previous mode showing.
     */
    fun render(newState: SelectCountryToolbarState) {
        if (newState is SelectCountryToolbarState.Initial) {
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btn_search).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btn_clear).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.et_search).visibility = View.GONE
            hideKeyboard()
        } else if (newState is SelectCountryToolbarState.Search) {
            findViewById<ImageButton>(R.id.btn_search).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.et_search).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btn_clear).visibility =
                if (!newState.isClearVisible) View.GONE else View.VISIBLE
            findViewById<AppCompatEditText>(R.id.et_search).showKeyboard()
            // For example, render(Search(false)) empties the field without emitting
            // SearchQueryChanged(""), so the owner gets no echo of its own render.
            if (!newState.isClearVisible) {
                clearSearchFieldSilently()
            }
        }
    }

    private fun initListeners() {
        findViewById<ImageButton>(R.id.btn_clear).setOnClickListener {
            onToolbarEventAction.invoke(SelectCountryToolbarEvent.ClearClicked)
        }
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onToolbarEventAction.invoke(SelectCountryToolbarEvent.BackClicked)
        }
        findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
            onToolbarEventAction.invoke(SelectCountryToolbarEvent.SearchClicked)
        }
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The watcher fires for user typing and for setText alike; a null Editable is
                // reported as an empty query.
                if (!ignoreChanges) {
                    onToolbarEventAction.invoke(
                        SelectCountryToolbarEvent.SearchQueryChanged(
                            s?.toString() ?: ""
                        )
                    )
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    // Clears the query without reporting a SearchQueryChanged event
    private fun clearSearchFieldSilently() {
        // setText calls the watcher synchronously, so the flag must be raised before the call and
        // lowered only after it, or the clear would be reported.
        ignoreChanges = true
        findViewById<AppCompatEditText>(R.id.et_search).setText("")
        ignoreChanges = false
    }

}

/**
 * Elevation in dp, visible only within this module.
 */
internal const val DEFAULT_ELEVATION = 6
