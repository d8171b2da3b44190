/*
 * Carries the place prediction strings posted to the editor state.
 */
package com.prilebex.skylex_app.features.profile_editor.data

class PlacePredictionsData(val predictions: List<String>)
