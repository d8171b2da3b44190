/*
 * Carries a lawyer's full profile as a stored record and turns it into the domain
 * ExtendedLawyerInfo, with nested avatars, education, career and publications converted through
 * their own transform. Parceling is written by hand. writeToParcel emits the fields in a fixed
 * order, and each list is sent as its size followed by its elements. CREATOR reads them back in
 * exactly that order, so any added, removed or reordered field must change both sides together.
 */
package com.prilebex.database.user

import android.os.Parcel
import android.os.Parcelable

import com.prilebex.base.utils.Transformable
import com.prilebex.base.utils.transform
import com.prilebex.domain.user.ExtendedLawyerInfo

import java.util.ArrayList

data class ExtendedLawyerInfoEntity(
    val id: String,
    val email: String,
    val about: String,
    val practiceArea: String,
    val freeConsultation: Boolean,
    val hourlyRate: String,
    val officeAddress: String,
    val officePhone: String,
    val officeSite: String,
    val avatar: UserAvatarEntity,
    val facebook: String,
    val linkedin: String,
    val photos: List<UserAvatarEntity>,
    val education: List<UserEducationEntity>,
    val career: List<UserCareerEntity>,
    val userLocation: String,
    val slogan: String,
    val publications: List<PublicationEntity>,
    val position: String
) : Transformable<ExtendedLawyerInfo>, Parcelable {
    /**
     * Every string is empty, the flag is false, the avatar is blank and every list is empty;
     * ExtendedLawyerInfoStorage.get stores this value when nothing is saved yet.
     */
    constructor() : this("", "", "", "", false, "", "", "", "",
            UserAvatarEntity("", "", ""), "", "",
            listOf(), listOf(), listOf(), "", "", listOf(), "")

    override fun transform() = ExtendedLawyerInfo(id, email, about, practiceArea, freeConsultation, hourlyRate, officeAddress, officePhone,
            officeSite, avatar.transform(), facebook, linkedin, photos.transform(), education.transform(), career.transform(), userLocation, slogan,
            publications.transform(), position)

    /**
     * Zero means the parceled content holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(email)
        out.writeString(about)
        out.writeString(practiceArea)
        // The Boolean travels as an int; the reader treats any non-zero value as true.
        out.writeInt(if (freeConsultation) 1 else 0)
        out.writeString(hourlyRate)
        out.writeString(officeAddress)
        out.writeString(officePhone)
        out.writeString(officeSite)
        // The avatar is written inline without a class tag, so the reader must call
        // UserAvatarEntity.CREATOR directly at this same point in the stream.
        avatar.writeToParcel(out, flags)
        out.writeString(facebook)
        out.writeString(linkedin)

        // A list is written as its count and then its elements: two photos give the int 2 followed
        // by two avatar records.
        out.writeInt(photos.size)
        photos.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(education.size)
        education.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeInt(career.size)
        career.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeString(userLocation)
        out.writeString(slogan)

        out.writeInt(publications.size)
        publications.forEach {
            it.writeToParcel(out, flags)
        }

        out.writeString(position)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ExtendedLawyerInfoEntity> {
            override fun createFromParcel(parcel: Parcel): ExtendedLawyerInfoEntity {
                val id = parcel.readString()
                val email = parcel.readString()
                val about = parcel.readString()
                val practiceArea = parcel.readString()
                // Reads the flag written as 1 or 0.
                val freeConsultation = parcel.readInt() != 0
                val hourlyRate = parcel.readString()
                val officeAddress = parcel.readString()
                val officePhone = parcel.readString()
                val officeSite = parcel.readString()
                val avatar = UserAvatarEntity.CREATOR.createFromParcel(parcel)
                val facebook = parcel.readString()
                val linkedin = parcel.readString()

                // The count both sizes the ArrayList and drives the loop, so a count of zero
                // yields an empty list and reads nothing further.
                val photosSize = parcel.readInt()
                val photos = ArrayList<UserAvatarEntity>(photosSize)
                repeat(photosSize) {
                    photos.add(UserAvatarEntity.CREATOR.createFromParcel(parcel))
                }

                val educationSize = parcel.readInt()
                val education = ArrayList<UserEducationEntity>(educationSize)
                repeat(educationSize) {
                    education.add(UserEducationEntity.CREATOR.createFromParcel(parcel))
                }

                val careerSize = parcel.readInt()
                val career = ArrayList<UserCareerEntity>(careerSize)
                repeat(careerSize) {
                    career.add(UserCareerEntity.CREATOR.createFromParcel(parcel))
                }

                val userLocation = parcel.readString()
                val slogan = parcel.readString()

                // Publications come after userLocation and slogan, matching where the writer puts
                // them.
                val publicationSize = parcel.readInt()
                val publications = ArrayList<PublicationEntity>(publicationSize)
                repeat(publicationSize) {
                    publications.add(PublicationEntity.CREATOR.createFromParcel(parcel))
                }

                val position = parcel.readString()

                // The arguments follow the constructor's parameter order; swapping two same-typed
                // strings here would compile but mix up the fields.
                return ExtendedLawyerInfoEntity(id, email, about, practiceArea, freeConsultation, hourlyRate, officeAddress, officePhone, officeSite, avatar, facebook, linkedin, photos,
                        education, career, userLocation, slogan, publications, position)
            }

            // Gives an array of nulls of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int) = arrayOfNulls<ExtendedLawyerInfoEntity>(size)
        }
    }
}
