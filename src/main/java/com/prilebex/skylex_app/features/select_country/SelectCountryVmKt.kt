package com.prilebex.skylex_app.features.select_country
