package com.prilebex.skylex_app.features.profile_editor.lawyer.slogan

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

/**
 * Стейт для [LawyerSloganEditorVm].
 */
class LawyerSloganEditorState : BaseProfileEditorState<EditUserFieldsInfo.LawyerSlogan>()
