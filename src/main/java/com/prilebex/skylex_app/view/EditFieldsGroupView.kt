package com.prilebex.skylex_app.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.prilebex.skylex_app.R

/**
 * A titled group of profile fields. The title, the edit button (btn_edit) and the fields are its
 * children in the host layout; only the owner of the profile sees the edit button.
 */
class EditFieldsGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    fun setEditable(editable: Boolean) {
        findViewById<View>(R.id.btn_edit)?.visibility = if (editable) View.VISIBLE else View.GONE
    }
}
