/*
 * A text view that collapses long text and expands it on demand. It knows it is expanded when its
 * text ends with the show-less label. It calls onCollapseAction when the user collapses it.
 * populate raises a rendering flag while it sets new text, so its own changes do not fire the
 * callback.
 */
package com.prilebex.skylex_app.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.skyhope.showmoretextview.SaveState
import com.skyhope.showmoretextview.ShowMoreTextView
import com.prilebex.skylex_app.R
import com.prilebex.skylex_app.base.utils.ext.color

class AboutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShowMoreTextView(context, attrs) {

    private val showLessText = context.getString(R.string.profile_common_show_less)
    private val showMoreText = context.getString(R.string.profile_common_show_more)

    private var isDeployed = false
    private var isRendering = false

    var onCollapseAction = {}

    init {
        val color = color(R.color.dodger_blue)
        findViewById<AboutView>(R.id.tv_about).addShowMoreText(showMoreText)
        findViewById<AboutView>(R.id.tv_about).addShowLessText(showLessText)
        findViewById<AboutView>(R.id.tv_about).setShowMoreColor(color)
        findViewById<AboutView>(R.id.tv_about).setShowLessTextColor(color)
        findViewById<AboutView>(R.id.tv_about).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Acts only on a change of state. For example, expanded text losing its show-less
                // suffix flips isDeployed to false once.
                if (isDeployed != s.toString().endsWith(showLessText)) {
                    isDeployed = s.toString().endsWith(showLessText)
                    if (!isDeployed && !isRendering) onCollapseAction()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun populate(text: String) {
        // Copies the current state into the library's shared collapse flag before the text is
        // replaced.
        SaveState.isCollapse = !isDeployed
        // Keeps onCollapseAction from firing while the text below is set.
        isRendering = true
        findViewById<AboutView>(R.id.tv_about).text = text
        findViewById<AboutView>(R.id.tv_about).setShowingLine(3)
        isRendering = false
    }
}
