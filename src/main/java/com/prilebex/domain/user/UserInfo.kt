/*
 * Holds a user's profile and makes it Parcelable so it can travel in Android intents and bundles.
 * writeToParcel and Creator.createFromParcel must keep the same field order. isNew is not written
 * to the parcel, so a restored copy always starts with it true.
 */
package com.prilebex.domain.user

import android.os.Parcel
import android.os.Parcelable

data class UserInfo(
	val id: String,
	val firstName: String,
	val middleName: String,
	val lastName: String,
	val mobilePhone: String,
	val isLawyer: Boolean,
	val fcmToken: String
): Parcelable {

	var isNew: Boolean = true
	/**
	 * Leaves out middleName; an empty first name gives a leading space, e.g. "" and "Smith" give "
	 * Smith".
	 */
	val fullName get() = "$firstName $lastName"

	constructor(id: String, phone: String): this(id, "", "", "", phone, false, "")

	constructor(): this("", "", "", "", "", false, "")

	/**
	 * Keeps only digit characters, e.g. "+1 (555) 010-2030" becomes "15550102030".
	 */
	val mobilePhoneDigits get() = mobilePhone.filter { it.isDigit() }

	val hasName: Boolean get() = firstName.isNotEmpty() && lastName.isNotEmpty()

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(firstName)
		parcel.writeString(middleName)
		parcel.writeString(lastName)
		parcel.writeString(mobilePhone)
		// The Boolean is stored as an Int; createFromParcel treats any non-zero value as true.
		parcel.writeInt(if (isLawyer) 1 else 0)
		parcel.writeString(fcmToken)
	}

	override fun describeContents(): Int = 0

	class Creator : Parcelable.Creator<UserInfo> {
		/**
		 * Reads in the exact order writeToParcel wrote; each !! throws if a null string was
		 * written.
		 */
		override fun createFromParcel(parcel: Parcel): UserInfo = UserInfo(
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readString()!!,
			parcel.readInt() != 0,
			parcel.readString()!!
		)
		override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<UserInfo> = Creator()
	}

}
