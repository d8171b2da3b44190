package com.prilebex.skylex_app.features.chat.base

// errors reaching this handler are ignored
internal val IgnoreInitialMessagesError: (Throwable) -> Unit = {}
