/*
 * Holds one factory per action leading out of the home menu, each returning argument-free
 * NavDirections that wrap a navigation-graph action id. The private constructor leaves the
 * companion functions as the only entry point. HomeMenuFragment calls all six.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

public class HomeMenuFragmentDirections private constructor() {
  public companion object {
    public fun actionHomeMenuFragmentToPhotoEditorFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_photoEditorFragment)

    public fun actionHomeMenuFragmentToCollageFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_collageFragment)

    public fun actionHomeMenuFragmentToPhotoMergerFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_photoMergerFragment)

    public fun actionHomeMenuFragmentToWhatsAppStatusFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_whatsAppStatusFragment)

    public fun actionHomeMenuFragmentToSplitVideoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_splitVideoFragment)

    /**
     * The menu uses this action for its "FB Insta Post Saver" title.
     */
    public fun actionHomeMenuFragmentToVideoDownloaderFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeMenuFragment_to_videoDownloaderFragment)
  }
}
