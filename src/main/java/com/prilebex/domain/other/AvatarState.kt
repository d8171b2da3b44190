package com.prilebex.domain.other

/**
 * The avatar a profile or group editor will save: unchanged (None), removed, or a new local file.
 */
sealed class AvatarState {
    object None : AvatarState()
    object Deleted : AvatarState()
    data class Changed(val path: String) : AvatarState()
}
