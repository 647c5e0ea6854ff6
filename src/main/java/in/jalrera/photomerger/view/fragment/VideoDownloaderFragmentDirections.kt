/*
 * Offers one navigation action with no arguments, from the video downloader to the home menu; the
 * private constructor leaves only the companion.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

class VideoDownloaderFragmentDirections private constructor() {
    companion object {
        fun actionVideoDownloaderFragmentToHomeMenuFragment(): NavDirections =
          ActionOnlyNavDirections(R.id.action_videoDownloaderFragment_to_homeMenuFragment)
    }
}
