/*
 * Parcelable data class: writeToParcel writes the six string fields in declaration order, and
 * CREATOR reads them back in the same order. Adding or reordering a field therefore means changing
 * both.
 */
package com.alletec.player.models

import android.os.Parcel
import android.os.Parcelable

/** What PlayerActivity plays; sent as the PLAYER_MODEL extra. */
data class PlayerModel(
    var media_name: String? = null,
    var media_url: String? = null,
    var user_agent: String? = null,
    var player_name: String? = null,
    var stream_type: String? = null,
    var media_info: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(media_name, media_url, user_agent, player_name, stream_type, media_info).forEach { dest.writeString(it) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayerModel> {
            override fun createFromParcel(p: Parcel) =
                PlayerModel(p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readString())

            override fun newArray(size: Int): Array<PlayerModel?> = arrayOfNulls(size)
        }
    }
}
