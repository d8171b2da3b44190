/*
 * Holds a lawyer's extended profile so that Android can pass it between components as a Parcel.
 * writeToParcel writes the fields in declaration order. Each list goes out as its size followed by
 * its elements, and the nested avatar, education, career and publication values are written by
 * their own writeToParcel. Creator reads the values back in exactly that order, so any field that
 * is added, removed or reordered must change in both places.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

const val CAREER_WORK_NOW = -1

data class ExtendedLawyerInfo(
    val id: String,
    val email: String,
    val about: String,
    val practiceArea: String,
    val freeConsultation: Boolean,
    val hourlyRate: String,
    val officeAddress: String,
    val officePhone: String,
    val officeSite: String,
    val avatar: UserAvatar,
    val facebook: String,
    val linkedin: String,
    var photos: List<UserAvatar>,
    var education: List<UserEducation>,
    var career: List<UserCareer>,
    val userLocation: String,
    val slogan: String,
    val publications: List<Publication>,
    val position: String
) : Parcelable {
    /**
     * Builds an empty profile with blank strings, no free consultation, empty lists and an avatar
     * made of three blank strings.
     */
    constructor(): this(
        "", "", "", "",
        false, "",
        "", "", "",
        UserAvatar("", "", ""), "",
        "", listOf(), listOf(), listOf(),
        "", "", listOf(), ""
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(email)
        dest.writeString(about)
        dest.writeString(practiceArea)
        // The flag is written as an int, and createFromParcel turns any non-zero value back into
        // true.
        dest.writeInt(if (freeConsultation) 1 else 0)
        dest.writeString(hourlyRate)
        dest.writeString(officeAddress)
        dest.writeString(officePhone)
        dest.writeString(officeSite)
        avatar.writeToParcel(dest, flags)
        dest.writeString(facebook)
        dest.writeString(linkedin)
        // Each list is written after its size so that the reader knows how many elements follow;
        // for example, two photos write 2 and then two avatar records.
        dest.writeInt(photos.size)
        photos.forEach{ it.writeToParcel(dest, flags) }
        dest.writeInt(education.size)
        education.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(career.size)
        career.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(userLocation)
        dest.writeString(slogan)
        dest.writeInt(publications.size)
        publications.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(position)
    }

    class Creator : Parcelable.Creator<ExtendedLawyerInfo> {
        /**
         * Kotlin evaluates constructor arguments left to right, so these reads follow the write
         * order; if a string reads back as null, the !! throws NullPointerException.
         */
        override fun createFromParcel(source: Parcel): ExtendedLawyerInfo = source.let {
            ExtendedLawyerInfo(
                it.readString()!!, it.readString()!!, it.readString()!!, it.readString()!!,
                (it.readInt() != 0), it.readString()!!, it.readString()!!, it.readString()!!,
                it.readString()!!, UserAvatar.CREATOR.createFromParcel(it), it.readString()!!,
                it.readString()!!, MutableList(it.readInt()) {
                    // MutableList runs this block once for each counted element, and each call
                    // reads the next avatar from the same parcel.
                    UserAvatar.CREATOR.createFromParcel(source)
                },
                MutableList(it.readInt()) {
                    UserEducation.CREATOR.createFromParcel(source)
                }, MutableList(it.readInt()) {
                    UserCareer.CREATOR.createFromParcel(source)
                },
                it.readString()!!, it.readString()!!, MutableList(it.readInt()) {
                    Publication.CREATOR.createFromParcel(source)
                }, it.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ExtendedLawyerInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtendedLawyerInfo> = Creator()
    }
}
