/*
 * Preference keys for the stored app-open count and first-login flag.
 */
package com.prilebex.i_support.repository

const val FIRST_LOG_IN = "FirstLogIn"
const val OPEN_COUNT = "App Opened Count"
