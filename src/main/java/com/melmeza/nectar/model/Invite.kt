package com.melmeza.nectar.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A video-call invite from a push: who calls and the token of the room to join.
 */
data class Invite(
    val callerId: String,
    val roomToken: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callerId)
        parcel.writeString(roomToken)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Invite> {
        override fun createFromParcel(parcel: Parcel) = Invite(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Invite>(size)
    }
}
