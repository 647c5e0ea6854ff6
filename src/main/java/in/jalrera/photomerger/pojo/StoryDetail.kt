/*
 * Holds one story item, its source, an image flag and a duration, and can be written to and
 * rebuilt from a Parcel. writeToParcel and createFromParcel must use the same field order (string,
 * int, long), or the read values shift into the wrong fields.
 */
package `in`.jalrera.photomerger.pojo

import android.os.Parcel
import android.os.Parcelable

data class StoryDetail(
    var src: String = "",
    var isImage: Boolean = true,
    var duration: Long = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(src)
        // The boolean is stored as an int, and reading treats any non-zero value as true.
        if (isImage) dest.writeInt(1) else dest.writeInt(0)
        dest.writeLong(duration)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoryDetail> = object : Parcelable.Creator<StoryDetail> {
            override fun createFromParcel(parcel: Parcel): StoryDetail {
                return StoryDetail(
                    parcel.readString() as String,
                    parcel.readInt() != 0,
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<StoryDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

}
