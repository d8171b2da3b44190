// The places the Places stand-in searches (its whole "server"): street addresses, each with its type.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.TypeFilter

/**
 * Tags every place as ADDRESS, the only TypeFilter this stub defines; the SDK's enum also has
 * ESTABLISHMENT and CITIES.
 */
internal val PLACES: List<Pair<TypeFilter, String>> = listOf(
    "350 Fifth Avenue, New York, NY 10118, USA",
    "1 Wall Street, New York, NY 10005, USA",
    "233 South Wacker Drive, Chicago, IL 60606, USA",
    "600 Congress Avenue, Austin, TX 78701, USA",
    "1 Market Street, San Francisco, CA 94105, USA",
    "400 Broad Street, Seattle, WA 98109, USA",
    "100 Summer Street, Boston, MA 02110, USA",
    "1600 Pennsylvania Avenue NW, Washington, DC 20500, USA",
    "10 Downing Street, London SW1A 2AA, UK",
    "221B Baker Street, London NW1 6XE, UK",
    "5 Avenue Anatole France, 75007 Paris, France",
    "Unter den Linden 77, 10117 Berlin, Germany",
).map { TypeFilter.ADDRESS to it }
