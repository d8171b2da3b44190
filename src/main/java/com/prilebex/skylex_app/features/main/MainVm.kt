package com.prilebex.skylex_app.features.main

private const val DEFAULT_TEXT_MIME_FILTER = "text/plain"
/**
 * The trailing slash makes this a type prefix covering every image subtype, unlike the full text
 * type above.
 */
private const val DEFAULT_IMAGE_MIME_FILTER = "image/"
