/*
 * Provides the navigation directions for the split screen: a single action, with no arguments,
 * that leads to the home menu destination.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

class SplitVideoFragmentDirections private constructor() {
    companion object {
        fun actionSplitVideoFragmentToHomeMenuFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_splitVideoFragment_to_homeMenuFragment)
    }
}
