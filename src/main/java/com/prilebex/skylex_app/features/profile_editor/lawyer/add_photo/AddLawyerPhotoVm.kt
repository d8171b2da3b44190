/*
 * View model for adding a lawyer photo: it seeds the base editor with the given path and an empty
 * description.
 */
package com.prilebex.skylex_app.features.profile_editor.lawyer.add_photo

import com.prilebex.skylex_app.features.profile_editor.base.BaseProfileEditorVm
import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo.LawyerAddPhotoData

/**
 * VM экрана добавления фото адвоката
 */
class AddLawyerPhotoVm(
    private val photoPath: String,
) : BaseProfileEditorVm<LawyerAddPhotoData, AddLawyerPhotoState>(
    info = LawyerAddPhotoData(
        photoPath = photoPath,
        photoDescription = ""
    ),
    state = AddLawyerPhotoState()
) {

    /**
     * Ignores newData: validity depends only on the constructor's photoPath, so an empty path
     * stays invalid whatever description is edited.
     */
    override fun validateData(newData: LawyerAddPhotoData) {
        state.isDataValid.post(photoPath.isNotEmpty())
    }
}
