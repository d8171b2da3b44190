/*
 * Profile-editor state specialised to the lawyer social fields; it adds nothing to the shared base
 * state.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.social

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerSocialEditorState : BaseProfileEditorState<EditUserFieldsInfo.LawyerSocial>()
