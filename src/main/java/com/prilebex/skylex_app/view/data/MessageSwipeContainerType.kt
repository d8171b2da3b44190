package com.prilebex.skylex_app.view.data

import com.prilebex.base.utils.dpToPx

/**
 * How far MessageSwipeContainerView lets a message be dragged (maxOffset, px) and how its reply icon
 * grows meanwhile. The icon sits at the container's end: under an outgoing (Right) message, so its end
 * margin counts before it shows, and beside an incoming (Left) one, where it does not.
 */
sealed class MessageSwipeContainerType(
    val maxOffset: Int,
    val replyAnimOffset: Int,
    val replyMarginFactor: Int,
) {
    class Left : MessageSwipeContainerType(64.dpToPx, 4.dpToPx, 0)

    class Right : MessageSwipeContainerType(64.dpToPx, 4.dpToPx, 1)
}
