/*
 * Boolean values and a string key for recording whether onboarding has completed.
 */
package com.prilebex.skylex_app.features.auth.wizard

const val ONBOARDING_COMPLETE = true
const val ONBOARDING_INCOMPLETE = false
const val ONBOARDING_PASSED = "OnBoardingPassed"
