/*
 * Holds one Gson instance, created once and shared by every caller.
 */
package com.prilebex.database

import com.google.gson.Gson

object DBConverterGsonHolder {
    val gson: Gson = Gson()
}
