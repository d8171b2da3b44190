/*
 * Editor state for the contact fields. It adds nothing to the base profile-editor state except
 * fixing the field type.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class LawyerContactsFieldsEditorState : BaseProfileEditorState<EditUserFieldsInfo.LawyerContactsFields>()
