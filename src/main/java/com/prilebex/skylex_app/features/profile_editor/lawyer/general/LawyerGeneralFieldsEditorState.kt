/*
 * Specialises the base profile editor state to lawyer general fields without adding any members.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.general

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerGeneralFieldsEditorState : BaseProfileEditorState<EditUserFieldsInfo.LawyerGeneralFields>()
