/*
 * Converts user profiles between domain models, local database entities and Firestore document
 * snapshots. Domain-to-entity methods copy fields by position and rebuild the nested avatar,
 * photo, education, career and publication data as entity types. Entity-to-domain methods delegate
 * to each entity's transform(). Snapshot readers take named fields through takeString and
 * takeBoolean, while private helpers decode the nested avatar map and the array fields. These
 * helpers fall back to empty strings or empty lists when a field is absent, has the wrong type or
 * fails to parse.
 */
package com.prilebex.i_user

import com.google.firebase.firestore.DocumentSnapshot
import com.prilebex.base.utils.defaultIfNullOrEmpty
import com.prilebex.database.user.ExtendedLawyerInfoEntity
import com.prilebex.database.user.ExtendedUserInfoEntity
import com.prilebex.database.user.PublicationEntity
import com.prilebex.database.user.UserAvatarEntity
import com.prilebex.database.user.UserCareerEntity
import com.prilebex.database.user.UserEducationEntity
import com.prilebex.database.user.UserInfoEntity
import com.prilebex.domain.user.ExtendedLawyerInfo
import com.prilebex.domain.user.ExtendedUserInfo
import com.prilebex.domain.user.Publication
import com.prilebex.domain.user.UserAvatar
import com.prilebex.domain.user.UserCareer
import com.prilebex.domain.user.UserEducation
import com.prilebex.domain.user.UserInfo
import com.prilebex.firebase.takeBoolean
import com.prilebex.firebase.takeString

class UserInfoMapper {

    /**
     * Copies the seven basic fields in constructor order, so the arguments must keep the same
     * order as the entity's parameters or values would land in the wrong fields.
     */
    fun infoToEntity(info: UserInfo): UserInfoEntity =
        UserInfoEntity(
            info.id,
            info.firstName,
            info.middleName,
            info.lastName,
            info.mobilePhone,
            info.isLawyer,
            info.fcmToken
        )

    /**
     * Wraps the domain avatar in a UserAvatarEntity next to the six scalar profile fields.
     */
    fun extendedInfoToEntity(info: ExtendedUserInfo): ExtendedUserInfoEntity =
        ExtendedUserInfoEntity(
            info.id,
            info.email,
            info.position,
            info.about,
            info.address,
            info.additionalPhone,
            UserAvatarEntity(
                info.avatar.fileName, info.avatar.path, info.avatar.description
            )
        )

    /**
     * Maps each nested list element by element, so list order and length carry over unchanged, and
     * an empty list stays empty.
     */
    fun extendedLawyerInfoToEntity(info: ExtendedLawyerInfo): ExtendedLawyerInfoEntity =
        ExtendedLawyerInfoEntity(
            info.id,
            info.email,
            info.about,
            info.practiceArea,
            info.freeConsultation,
            info.hourlyRate,
            info.officeAddress,
            info.officePhone,
            info.officeSite,
            UserAvatarEntity(
                info.avatar.fileName, info.avatar.path, info.avatar.description
            ),
            info.facebook,
            info.linkedin,
            info.photos.map {
                UserAvatarEntity(it.fileName, it.path, it.description)
            },
            info.education.map {
                UserEducationEntity(it.name, it.degree)
            },
            info.career.map {
                UserCareerEntity(it.companyName, it.startYear, it.endYear)
            },
            info.userLocation,
            info.slogan,
            info.publications.map {
                PublicationEntity(it.name, it.url)
            },
            info.position
        )

    /**
     * Uses the document id as the user id. The middle name is always an empty string because no
     * snapshot field is read for it.
     */
    fun snapshotToInfo(document: DocumentSnapshot): UserInfo =
        UserInfo(
            document.id,
            document.takeString("first_name"),
            "",
            document.takeString("last_name"),
            document.takeString("phone"),
            document.takeBoolean("is_lawyer"),
            document.takeString("fcm_token")
        )

    /**
     * Reads the extended user fields by key. The avatar comes from the nested avatar map through
     * createAvatar.
     */
    fun snapshotToExtendedInfo(document: DocumentSnapshot): ExtendedUserInfo = ExtendedUserInfo(
        document.id, document.takeString(
            "email"
        ), document.takeString("position"), document.takeString("about"), document.takeString(
            "address"
        ), document.takeString("additional_phone"), createAvatar(document)
    )

    /**
     * Reads the scalar lawyer fields by key and hands the avatar and the photos, education, career
     * and publications arrays to private helpers that fall back to empty values.
     */
    fun snapshotToExtendedLawyerInfo(document: DocumentSnapshot): ExtendedLawyerInfo =
        ExtendedLawyerInfo(
            document.id, document.takeString(
                "email"
            ), document.takeString("about"), document.takeString(
                "practice_area"
            ), document.takeBoolean("free_consultation"), document.takeString(
                "hourly_rate"
            ), document.takeString("office_address"), document.takeString(
                "office_phone"
            ), document.takeString("office_site"), createAvatar(document), document.takeString(
                "facebook"
            ), document.takeString("linkedin"), createProfilePhotos(document), createProfileEducation(
                document
            ), createProfileCareer(
                document
            ), document.takeString("user_location"), document.takeString("slogan"), createProfilePublications(
                document
            ), document.takeString("position")
        )


    /**
     * All three entity-to-domain conversions delegate to the entity's own transform(), so this
     * class holds no field mapping for that direction.
     */
    fun entityToInfo(entity: UserInfoEntity): UserInfo = entity.transform()

    fun entityToExtendedInfo(entity: ExtendedUserInfoEntity): ExtendedUserInfo = entity.transform()

    fun entityToExtendedLawyerInfo(entity: ExtendedLawyerInfoEntity): ExtendedLawyerInfo =
        entity.transform()

    /**
     * A missing or non-map avatar field makes avatarMap null, so every part becomes an empty
     * string; each key that is absent or not a String also becomes empty. For example,
     * {avatar_name: "a.jpg", avatar_path: 5} gives UserAvatar("a.jpg", "", ""). Any exception
     * yields an all-empty avatar.
     */
    private fun createAvatar(document: DocumentSnapshot): UserAvatar = try {
        val avatarMap = document["avatar"] as? Map<String, Any?>
        UserAvatar(
            avatarMap?.get("avatar_name") as? String ?: "",
            avatarMap?.get("avatar_path") as? String ?: "",
            avatarMap?.get("avatar_description") as? String ?: ""
        )

    } catch (e: Exception) {
        UserAvatar("", "", "")
    }

    /**
     * A missing photos field gives an empty list. Otherwise each element map becomes a UserAvatar
     * read with the same keys as the single avatar, using an empty string for any missing or
     * non-String value.
     */
    private fun createProfilePhotos(document: DocumentSnapshot): List<UserAvatar> {
        return if (document.contains("photos")) {
            try {
                // The generic cast only checks for ArrayList, so elements that are not maps fail
                // inside the map call below. That exception is caught, and the whole list is
                // dropped.
                val photoArray = (document["photos"] as? ArrayList<Map<String, Any?>>) ?: arrayListOf()
                photoArray.map {
                    UserAvatar(
                        it["avatar_name"] as? String ?: "",
                        it["avatar_path"] as? String ?: "",
                        it["avatar_description"] as? String ?: ""
                    )
                }
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    /**
     * Uses the same decoding as photos, reading education_name and education_degree. One malformed
     * element empties the whole list, because the try wraps the entire map.
     */
    private fun createProfileEducation(document: DocumentSnapshot): List<UserEducation> =
        if (document.contains("education")) {
            try {
                val photoArray = (document["education"] as? ArrayList<Map<String, Any?>>)
                    ?: arrayListOf()
                photoArray.map {
                    UserEducation(
                        it["education_name"] as? String ?: "", it["education_degree"] as? String
                        ?: ""
                    )
                }
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

    /**
     * Years are read as Strings. A number stored under career_start or career_end becomes null
     * through the cast and is passed to defaultIfNullOrEmpty with "0" before toInt. A non-numeric
     * string such as "2010s" makes toInt throw NumberFormatException, which is caught and discards
     * every career entry.
     */
    private fun createProfileCareer(document: DocumentSnapshot): List<UserCareer> =
        if (document.contains("career")) {
            try {
                val photoArray = (document["career"] as? ArrayList<Map<String, Any?>>)
                    ?: arrayListOf()
                photoArray.map {
                    UserCareer(
                        it["career_name"] as? String ?: "",
                        (it["career_start"] as? String).defaultIfNullOrEmpty("0").toInt(),
                        (it["career_end"] as? String).defaultIfNullOrEmpty("0").toInt()
                    )
                }
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

    /**
     * Reads publication_name and publication_url from each element, using an empty string for
     * absent values. Any exception during decoding returns an empty list.
     */
    private fun createProfilePublications(document: DocumentSnapshot): List<Publication> =
        if (document.contains("publications")) {
            try {
                val photoArray = (document["publications"] as? ArrayList<Map<String, Any?>>)
                    ?: arrayListOf()
                photoArray.map {
                    Publication(
                        it["publication_name"] as? String ?: "", it["publication_url"] as? String
                        ?: ""
                    )
                }
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }
}
