/*
 * Gives this editor its own state type, which adds no members to the generic profile editor state.
 */
package com.prilebex.skylex_app.features.profile_editor.user

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class UserGeneralFieldsEditorState :
    BaseProfileEditorState<EditUserFieldsInfo.UserGeneralFields>()
