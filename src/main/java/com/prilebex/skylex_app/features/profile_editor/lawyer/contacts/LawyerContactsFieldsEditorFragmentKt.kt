package com.prilebex.skylex_app.features.profile_editor.lawyer.contacts

import com.prilebex.skylex_app.features.profile_editor.data.EditUserFieldsInfo

/**
 * Used for the cast of the fragment argument in the view model factory.
 */
typealias FieldsType = EditUserFieldsInfo.LawyerContactsFields
