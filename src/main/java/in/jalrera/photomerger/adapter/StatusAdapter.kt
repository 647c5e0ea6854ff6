/*
 * Gives a ViewPager2 two pages, status and saved, and reads their tab titles from string resources
 * when the adapter is built.
 */
package `in`.jalrera.photomerger.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.view.fragment.SavedFragment
import `in`.jalrera.photomerger.view.fragment.StatusFragment

class StatusAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val tabs = listOf(
        fragment.getString(R.string.status),
        fragment.getString(R.string.saved)
    )

    override fun getItemCount(): Int {
        return tabs.size
    }

    /**
     * Position 0 gives the status page and 1 the saved page; any other position falls back to a
     * new status fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> StatusFragment()
            1 -> SavedFragment()
            else -> StatusFragment()
        }
    }

}
