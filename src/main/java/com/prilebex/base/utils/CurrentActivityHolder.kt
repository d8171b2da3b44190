/*
 * Holds one mutable, nullable Activity reference, null until something assigns it.
 */
package com.prilebex.base.utils

import android.app.Activity

class CurrentActivityHolder {
    var currentActivity: Activity? = null
}
