/*
 * Carries the one required StoryDetail argument for the status viewer screen and moves it in and
 * out of a Bundle under the key "inputData". toBundle writes it as a Parcelable or a Serializable,
 * depending on which interface StoryDetail implements. fromBundle reads the same key back and
 * rejects a bundle that lacks it or holds null. The two methods must keep the same key for a round
 * trip to work.
 */
package `in`.jalrera.photomerger.view.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import `in`.jalrera.photomerger.pojo.StoryDetail
import java.io.Serializable

data class StatusViewerFragmentArgs(
    val inputData: StoryDetail
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a StoryDetail that implements both interfaces is always
        // stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(StoryDetail::class.java)) {
            result.putParcelable("inputData", this.inputData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(StoryDetail::class.java)) {
            result.putSerializable("inputData", this.inputData as Serializable)
        } else {
            // Reached only if StoryDetail implements neither interface, in which case no bundle
            // can be built at all.
            throw UnsupportedOperationException(StoryDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StatusViewerFragmentArgs {
            // Setting the app's class loader lets the bundle find the StoryDetail class when it
            // unparcels the value.
            bundle.classLoader = StatusViewerFragmentArgs::class.java.classLoader
            val __inputData : StoryDetail?
            if (bundle.containsKey("inputData")) {
                if (Parcelable::class.java.isAssignableFrom(StoryDetail::class.java)
                    || Serializable::class.java.isAssignableFrom(StoryDetail::class.java)) {
                    // A value of some other type stored under this key fails this cast with a
                    // ClassCastException.
                    __inputData = bundle.get("inputData") as StoryDetail?
                } else {
                    throw UnsupportedOperationException(StoryDetail::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but maps to null is reported separately from a key that is
                // missing.
                if (__inputData == null) {
                    throw IllegalArgumentException("Argument \"inputData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inputData\" is missing and does not have an android:defaultValue")
            }
            return StatusViewerFragmentArgs(__inputData)
        }
    }
}
