/*
 * Editor state for the add-photo screen, fixing the shared profile editor state to
 * LawyerAddPhotoData.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorState
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

class AddLawyerPhotoState : BaseProfileEditorState<EditUserFieldsInfo.LawyerAddPhotoData>()
