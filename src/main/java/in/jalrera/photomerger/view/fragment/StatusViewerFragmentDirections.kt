/*
 * Offers one navigation action with no arguments, from the status viewer back to the WhatsApp
 * status screen; only the companion can be used.
 */
package `in`.jalrera.photomerger.view.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import `in`.jalrera.photomerger.R

class StatusViewerFragmentDirections private constructor() {
    companion object {
        fun actionStatusViewerFragmentToWhatsAppStatusFragment(): NavDirections =
          ActionOnlyNavDirections(R.id.action_statusViewerFragment_to_whatsAppStatusFragment)
    }
}
