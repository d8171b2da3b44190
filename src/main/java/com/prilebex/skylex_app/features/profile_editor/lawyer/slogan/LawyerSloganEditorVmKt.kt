package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan
