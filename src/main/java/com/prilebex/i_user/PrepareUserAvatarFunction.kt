package com.prilebex.i_user

import com.prilebex.domain.user.UserAvatar

internal class PrepareUserAvatarFunction : suspend (Pair<String, String>) -> UserAvatar {
	override suspend fun invoke(from: Pair<String, String>): UserAvatar {
		// The pair supplies name then description; the image path always starts empty.
		return UserAvatar(
			name = from.first,
			description = from.second,
			imagePath = ""
		)
	}
}
