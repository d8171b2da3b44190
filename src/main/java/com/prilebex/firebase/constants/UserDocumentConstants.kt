/*
 * String keys for user document fields, held as compile-time constants in one object. Every value
 * is lower snake case. Because each is a const val, the literal is copied into every caller when
 * it is compiled, so changing a value only reaches modules that are rebuilt. Keys for the same
 * topic share a prefix, such as the avatar, career, education and publication groups.
 */
package com.prilebex.firebase.constants

object UserDocumentConstants {

    const val USER_LOCATION = "user_location"

    const val FCM_TOKEN = "fcm_token"

    const val FIRST_NAME = "first_name"

    const val MIDDLE_NAME = "middle_name"

    const val LAST_NAME = "last_name"

    const val IS_LAWYER = "is_lawyer"

    const val ABOUT = "about"

    const val SLOGAN = "slogan"

    const val CAREER = "career"

    const val EDUCATION = "education"

    const val PHONE = "phone"

    const val EMAIL = "email"

    const val ADDRESS = "address"

    const val PHOTOS = "photos"

    const val HOURLY_RATE = "hourly_rate"

    const val FREE_CONSULTATION = "free_consultation"

    const val PRACTICE_AREA = "practice_area"

    const val AVATAR = "avatar"

    /**
     * AVATAR_PATH, AVATAR_NAME and AVATAR_DESCRIPTION extend the AVATAR key with a suffix.
     */
    const val AVATAR_PATH = "avatar_path"

    const val AVATAR_NAME = "avatar_name"

    const val AVATAR_DESCRIPTION = "avatar_description"

    const val OFFICE_ADDRESS = "office_address"

    const val OFFICE_SITE = "office_site"

    const val OFFICE_PHONE = "office_phone"

    const val WEBSITE = "website"

    const val POSITION = "position"

    /**
     * The career and education keys repeat their group name as a prefix.
     */
    const val CAREER_NAME = "career_name"

    const val CAREER_START = "career_start"

    const val CAREER_END = "career_end"

    const val EDUCATION_NAME = "education_name"

    const val EDUCATION_DEGREE = "education_degree"

    const val ADDITIONAL_PHONE = "additional_phone"

    const val FACEBOOK = "facebook"

    const val LINKEDIN = "linkedin"

    /**
     * PUBLICATIONS is plural, while its related keys use the singular PUBLICATION_ prefix.
     */
    const val PUBLICATIONS = "publications"

    const val PUBLICATION_NAME = "publication_name"

    const val PUBLICATION_URL = "publication_url"
}
