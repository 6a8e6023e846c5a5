package io.calrerex.messenger.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A contact row: isInvited is its kind (4 for a hit found online), then phone, contact id, name and
 * picture, in the order StellarAddressActivity builds one: Contact(0, "000", 0L, name, ...).
 * stellarAddress holds the contact's addresses as a JSON array string. Parcelable, since screens
 * pass it in extras.
 */
class Contact(
    val isInvited: Int,
    var phone: String?,
    val contactId: Long,
    var name: String?,
    var profilePic: Uri?
) : Parcelable {

    var stellarAddress: String? = null

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readParcelable(Uri::class.java.classLoader)
    ) {
        stellarAddress = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isInvited)
        parcel.writeString(phone)
        parcel.writeLong(contactId)
        parcel.writeString(name)
        parcel.writeParcelable(profilePic, flags)
        parcel.writeString(stellarAddress)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Contact> {
        override fun createFromParcel(parcel: Parcel): Contact = Contact(parcel)
        override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
    }
}
