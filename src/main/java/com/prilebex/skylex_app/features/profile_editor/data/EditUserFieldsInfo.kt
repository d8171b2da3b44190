/*
 * Holds several kinds of user-data edit payloads as variants of one sealed type: groups of text
 * fields, a boolean flag, lists of career, education and publication items, and a photo path with
 * description. Each variant can be sent through an Android Parcel. Its writeToParcel writes its
 * properties in a fixed order, and its CREATOR reads them back in that same order, so the two
 * halves of a variant must be changed together. Strings are written directly, the flag as an int,
 * and lists as a count followed by each element as a Parcelable. Reading assumes no null strings
 * or elements and throws if it meets one.
 */
package com.prilebex.skylex_app.features.profile_editor.data

import android.os.Parcel
import android.os.Parcelable
import com.prilebex.domain.user.Publication
import com.prilebex.domain.user.UserCareer
import com.prilebex.domain.user.UserEducation

/**
 * The base class holds no state and no parcel logic of its own. Every subclass returns 0 from
 * describeContents, meaning no file descriptors are flattened, and supplies its own CREATOR.
 */
sealed  class EditUserFieldsInfo() : Parcelable {

    /**
     * This is a singleton variant with no fields. Unparcelling always returns this same instance,
     * so comparisons against None keep working after a round trip.
     */
    object None : EditUserFieldsInfo(){
        override fun describeContents(): Int =  0
        override fun writeToParcel(out: Parcel, flags : Int){
            // This marker int is the whole parcel form of None. createFromParcel must read exactly
            // one int so that anything written after it in the same parcel stays aligned.
            out.writeInt(1)
        }
        @JvmField
        val CREATOR : Parcelable.Creator<EditUserFieldsInfo.None> =
            object : Parcelable.Creator<EditUserFieldsInfo.None> {
                override fun createFromParcel(parcel: Parcel): EditUserFieldsInfo.None{
                    // The value is discarded; this read only moves the parcel position past the
                    // marker.
                    parcel.readInt()
                    return EditUserFieldsInfo.None
                }
                // newArray returns a null-filled array of the requested size, as
                // Parcelable.Creator requires.
                override fun newArray(size: Int):Array<EditUserFieldsInfo.None?> = arrayOfNulls(size)
            }
    }

    data class UserGeneralFields(
        val about : String,
        val address : String,
        val email : String,
        val additionalPhone :  String ) : EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        /**
         * The write order here (about, address, email, additionalPhone) is the order
         * createFromParcel reads. All four are strings, so swapping two writes would silently swap
         * their values instead of failing.
         */
        override fun writeToParcel(out: Parcel, flags : Int){
            out.writeString(about)
            out.writeString(address)
            out.writeString(email)
            out.writeString(additionalPhone)
        }

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<UserGeneralFields> =
                object : Parcelable.Creator<UserGeneralFields> {
                    override fun createFromParcel(parcel: Parcel): UserGeneralFields {
                        val about = parcel.readString()
                        val address = parcel.readString()
                        val email = parcel.readString()
                        val additionalPhone = parcel.readString()
                        // The properties are non-null, so a parcel produced by writeToParcel holds
                        // no null here. A null read from a mismatched parcel makes !! throw
                        // NullPointerException.
                        return UserGeneralFields(about!!, address!!, email!!, additionalPhone!!)
                    }
                    override fun newArray(size: Int):Array<UserGeneralFields?> = arrayOfNulls(size)
                }

        }
    }

    /**
     * This single-string variant's parcel form is just the slogan.
     */
    data class LawyerSlogan(val slogan: String) : EditUserFieldsInfo() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(slogan)
        }
        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerSlogan> =
                object : Parcelable.Creator<LawyerSlogan> {
                    override fun createFromParcel(parcel: Parcel): LawyerSlogan {
                        val slogan = parcel.readString()
                        return LawyerSlogan(slogan!!)
                    }
                    override fun newArray(size: Int):Array<LawyerSlogan?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerGeneralFields(
        val about: String,
        val userLocation: String,
        val practiceArea: String,
        val freeConsultation: Boolean,
        val hourlyRate: String) : EditUserFieldsInfo() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(about)
            out.writeString(userLocation)
            out.writeString(practiceArea)
            // The flag is stored as 1 or 0. It is decoded with != 0, so any non-zero int decodes
            // as true, not only 1.
            out.writeInt(if (freeConsultation) 1 else 0)
            out.writeString(hourlyRate)
        }
        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerGeneralFields> =
                object : Parcelable.Creator<LawyerGeneralFields> {
                    override fun createFromParcel(parcel: Parcel): LawyerGeneralFields {
                        val about = parcel.readString()
                        val userLocation = parcel.readString()
                        val practiceArea = parcel.readString()
                        // This read must stay in fourth position, between practiceArea and
                        // hourlyRate, matching the write order.
                        val freeConsultation = parcel.readInt() != 0
                        val hourlyRate = parcel.readString()
                        return LawyerGeneralFields(
                          about!!, userLocation!!, practiceArea!!,
                            freeConsultation, hourlyRate!!)
                    }
                    override fun newArray(size: Int):Array<LawyerGeneralFields?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerCareer(
        val career : List<UserCareer>
    ): EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The count comes first. A list of two careers writes 2 followed by two parcelable
            // records, and an empty list writes only 0.
            out.writeInt(career.size)
            for(item in career){
                // writeParcelable stores the element's class name before its data, so the reader
                // can find the matching creator. The flags are passed on unchanged.
                out.writeParcelable(item, flags)
            }
        }
        companion object{
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerCareer> =
                object : Parcelable.Creator<LawyerCareer> {
                    override fun createFromParcel(parcel: Parcel): LawyerCareer {
                        val list = arrayListOf<UserCareer>()
                        // The loop runs as many times as this count says. For 0 the body never
                        // runs and an empty list is returned.
                        val quantity = parcel.readInt()
                        for(i in 0 until quantity ){
                            // The class loader resolves the class name that writeParcelable
                            // stored. A null element makes !! throw.
                            list.add(parcel.readParcelable(LawyerCareer::class.java.classLoader)!!)
                        }
                        return LawyerCareer(list)
                    }
                    override fun newArray(size: Int):Array<LawyerCareer?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerEducation(
        val education : List<UserEducation>
    ): EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // This uses the same count-then-elements layout as LawyerCareer, with UserEducation
            // elements.
            out.writeInt(education.size)
            for(item in education){
                out.writeParcelable(item, flags)
            }
        }
        companion object{
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerEducation> =
                object : Parcelable.Creator<LawyerEducation> {
                    override fun createFromParcel(parcel: Parcel): LawyerEducation {
                        val list = arrayListOf<UserEducation>()
                        val quantity = parcel.readInt()
                        for(i in 0 until quantity ){
                            // The loader of LawyerEducation is used to find the element class
                            // named in the parcel.
                            list.add(parcel.readParcelable(LawyerEducation::class.java.classLoader)!!)
                        }
                        return LawyerEducation(list)
                    }
                    override fun newArray(size: Int):Array<LawyerEducation?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerContactsFields(
        val officeAddress: String,
        val officePhone: String,
        val email: String,
        val officeSite: String
    ) : EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // These strings are read back below in this same order. Changing the order on one side
            // alone moves values between properties without any error.
            out.writeString(officeAddress)
            out.writeString(officePhone)
            out.writeString(email)
            out.writeString(officeSite)
        }
        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerContactsFields> =
                object : Parcelable.Creator<LawyerContactsFields> {
                    override fun createFromParcel(parcel: Parcel): LawyerContactsFields {
                        val officeAddress = parcel.readString()
                        val officePhone = parcel.readString()
                        val email = parcel.readString()
                        val officeSite = parcel.readString()
                        return LawyerContactsFields(
                            officeAddress!!, officePhone!!, email!!, officeSite!!
                        )
                    }
                    override fun newArray(size: Int):Array<LawyerContactsFields?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerPublications(
        val publications: List<Publication>
    ): EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The publication count written here is the number of elements createFromParcel loops
            // over.
            out.writeInt(publications.size)
            for(item in publications){
                out.writeParcelable(item, flags)
            }
        }
        companion object{
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerPublications> =
                object : Parcelable.Creator<LawyerPublications> {
                    override fun createFromParcel(parcel: Parcel): LawyerPublications {
                        val list = arrayListOf<Publication>()
                        val quantity = parcel.readInt()
                        for(i in 0 until quantity ){
                            // A null element throws instead of being skipped, so the returned list
                            // always has exactly quantity entries.
                            list.add(parcel.readParcelable(LawyerPublications::class.java.classLoader)!!)
                        }
                        return LawyerPublications(list)
                    }
                    override fun newArray(size: Int):Array<LawyerPublications?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerSocial(
        val facebook: String,
        val linkedin: String
    ) : EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // facebook is written before linkedin, and createFromParcel reads them in that same
            // order.
            out.writeString(facebook)
            out.writeString(linkedin)
        }
        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerSocial> =
                object : Parcelable.Creator<LawyerSocial> {
                    override fun createFromParcel(parcel: Parcel): LawyerSocial {
                        val facebook = parcel.readString()
                        val linkedin = parcel.readString()
                        return LawyerSocial(
                            facebook!!, linkedin!!
                        )
                    }
                    override fun newArray(size: Int):Array<LawyerSocial?> = arrayOfNulls(size)
                }
        }
    }

    data class LawyerAddPhotoData(
        val photoPath : String,
        val photoDescription: String
    ) : EditUserFieldsInfo(){
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // Only the path string goes through the parcel, not the contents of any file it may
            // name.
            out.writeString(photoPath)
            out.writeString(photoDescription)

        }
        companion object{
            @JvmField
            val CREATOR : Parcelable.Creator<LawyerAddPhotoData> =
                object : Parcelable.Creator<LawyerAddPhotoData>{
                    override fun createFromParcel(parcel: Parcel): LawyerAddPhotoData {
                        val photoPath = parcel.readString()
                        val photoDescription = parcel.readString()
                        // Both reads must return non-null, or !! throws while unparcelling.
                        return LawyerAddPhotoData(photoPath!!, photoDescription!!)
                    }
                    override fun newArray(size: Int):Array<LawyerAddPhotoData?> = arrayOfNulls(size)
                }
        }
    }
}
