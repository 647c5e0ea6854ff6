/*
 * Builds the two navigation actions that leave the WhatsApp status screen. One goes to the home
 * menu with no arguments. The other goes to the status viewer and carries a StoryDetail packed
 * into a Bundle under "inputData". StatusViewerFragmentArgs.fromBundle reads that same key, so the
 * two must stay in step.
 */
package `in`.jalrera.photomerger.view.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.pojo.StoryDetail
import java.io.Serializable

class WhatsAppStatusFragmentDirections private constructor() {
    /**
     * Kept private so callers see only NavDirections from the factory; as a data class, two
     * actions holding equal StoryDetail values compare equal.
     */
    private data class ActionWhatsAppStatusFragmentToStatusViewerFragment(
        val inputData: StoryDetail
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_whatsAppStatusFragment_to_statusViewerFragment

        /**
         * Builds a new Bundle on each call, with the same Parcelable-first rule and the same
         * exception as StatusViewerFragmentArgs.toBundle.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(StoryDetail::class.java)) {
                    result.putParcelable("inputData", this.inputData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(StoryDetail::class.java)) {
                    result.putSerializable("inputData", this.inputData as Serializable)
                } else {
                    throw UnsupportedOperationException(StoryDetail::class.java.name +
                      " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionWhatsAppStatusFragmentToHomeMenuFragment(): NavDirections =
          ActionOnlyNavDirections(R.id.action_whatsAppStatusFragment_to_homeMenuFragment)

        /**
         * Pass this to NavController.navigate to open the status viewer with the given story.
         */
        fun actionWhatsAppStatusFragmentToStatusViewerFragment(inputData: StoryDetail): NavDirections =
          ActionWhatsAppStatusFragmentToStatusViewerFragment(inputData)
    }
}
