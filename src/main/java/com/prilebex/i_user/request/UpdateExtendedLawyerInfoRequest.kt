/*
 * Holds an update for a lawyer's extended profile: id is required, and every other field defaults
 * to null.
 */
package com.prilebex.i_user.request

/**
 * Photos use the same request type as the avatar, while education, career and publications each
 * have their own request type.
 */
data class UpdateExtendedLawyerInfoRequest(
    val  id: String,
    val email: String? = null,
    val about: String? = null,
    val practiceArea: String? = null,
    val freeConsultation: Boolean? = null,
    val hourlyRate: String? = null,
    val officeAddress: String? = null,
    val officePhone: String? = null,
    val officeSite: String? = null,
    val avatar: UpdateUserAvatarRequest? = null,
    val facebook: String? = null,
    val linkedin: String? = null,
    val photos: List<UpdateUserAvatarRequest>? = null,
    val education: List<UpdateUserEducationRequest>? = null,
    val career: List<UpdateUserCareerRequest>? = null,
    val position: String? = null,
    val slogan: String? = null,
    val userLocation: String? = null,
    val publications: List<UpdateUserPublicationRequest>? = null,
)
