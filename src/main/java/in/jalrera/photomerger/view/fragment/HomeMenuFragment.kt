/*
 * Shows the app's feature titles as a two-column grid and navigates to the matching screen when
 * one is tapped. The adapter binds each title from menuList into a menu_item row. On click, it
 * matches that same title string against a when block to pick a navigation action from
 * HomeMenuFragmentDirections. A title with no matching branch does nothing when tapped.
 */
package `in`.jalrera.photomerger.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.util.Logcat
import kotlinx.android.synthetic.main.fragment_home_menu.*
import kotlinx.android.synthetic.main.menu_item.view.*

class HomeMenuFragment : Fragment() {

    // These strings are both the visible labels and the keys of the when in onBindViewHolder.
    // Changing one here without changing its branch makes that item do nothing.
    private val menuList = arrayListOf("Photo Editor","Photo Merger","Photo Collage","WhatsApp Status Saver","Split Video","FB Insta Post Saver")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            menuRecyclerView.apply {
                adapter = MenuRecyclerViewAdapter(menuList)
                // Two items per row, so the six titles fill three rows.
                layoutManager = GridLayoutManager(context, 2)
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    // Declared inner so that findNavController() inside the item listener resolves to the
    // enclosing fragment. The only findNavController imported here takes a Fragment receiver, not
    // a View.
    inner class MenuRecyclerViewAdapter(
            var menuList: ArrayList<String>
    ) : RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.menu_item, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemView.apply {
                    menuItemTitle.apply {
                        text = menuList[position]
                    }
                    // The listener is set again on every bind and reads the title for the position
                    // it was bound with.
                    setOnClickListener {
                        when (menuList[position]) {
                            "Split Video" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToSplitVideoFragment())
                            "Photo Collage" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToCollageFragment())
                            "WhatsApp Status Saver" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToWhatsAppStatusFragment())
                            "Photo Editor" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToPhotoEditorFragment())
                            "Photo Merger" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToPhotoMergerFragment())
                            "FB Insta Post Saver" ->
                                findNavController().navigate(HomeMenuFragmentDirections.actionHomeMenuFragmentToVideoDownloaderFragment())
                        }
                    }
                }
            } catch (e: Exception) {
                Logcat.error(e)
            }
        }

        override fun getItemCount(): Int {
            return menuList.size
        }
    }

}
