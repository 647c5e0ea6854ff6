/*
 * Shows the WhatsApp status screen as tabs over a swipeable pager. onCreateView inflates the
 * layout, and onViewCreated then creates a StatusAdapter tied to this fragment. It passes the tab
 * layout, the pager, the adapter and the adapter's tabs to Interface.initializeTabLayout. Any
 * exception during setup is logged, so the screen stays up without working tabs instead of
 * crashing.
 */
package `in`.jalrera.photomerger.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.adapter.StatusAdapter
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat

class WhatsAppStatusFragment : Fragment() {
    /**
     * Stays null until onViewCreated, and a new adapter replaces it each time the view is created
     * again.
     */
    var statusAdapter: StatusAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_whatsapp_status, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            statusAdapter = StatusAdapter(this)
            val tabLayout = requireView().findViewById<TabLayout>(R.id.statusTypeTabLayout)
            val viewPager2: ViewPager2 = requireView().findViewById(R.id.statusViewPager)
            Interface.initializeTabLayout(tabLayout, viewPager2, statusAdapter!!, statusAdapter!!.tabs)
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }
}
