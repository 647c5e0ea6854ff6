/*
 * Gives the collage screen its single navigation action, back to the home menu, as argument-free
 * NavDirections from a private-constructor companion.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

public class CollageFragmentDirections private constructor() {
  public companion object {
    public fun actionCollageFragmentToHomeMenuFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_collageFragment_to_homeMenuFragment)
  }
}
