/*
 * Gives the photo editor screen its single navigation action, back to the home menu, as
 * argument-free NavDirections from a private-constructor companion.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

public class PhotoEditorFragmentDirections private constructor() {
  public companion object {
    public fun actionPhotoEditorFragmentToHomeMenuFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_photoEditorFragment_to_homeMenuFragment)
  }
}
