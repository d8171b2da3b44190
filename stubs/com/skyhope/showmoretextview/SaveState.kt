// Stands in for ShowMoreTextView's (com.skyhope.showmoretextview) SaveState: whether long texts show collapsed.
package com.skyhope.showmoretextview

object SaveState {
    /** Read when a ShowMoreTextView lays out a new text; a "more"/"less" tap flips it. */
    @JvmStatic
    var isCollapse = true
}
