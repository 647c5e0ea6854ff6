/*
 * Shows the files found in the folder returned by Interface.getWhatsAppStatusFolder as a
 * two-column staggered grid, and opens the viewer screen when one is tapped. Storage permission
 * comes first: onViewCreated loads at once if it is already held, and otherwise asks for it, with
 * onRequestPermissionsResult loading once it is granted. readAllStories builds the list on a
 * background coroutine and then switches to the main thread to bind the adapter and choose between
 * the grid and the empty-state text.
 */
package `in`.jalrera.photomerger.view.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.adapter.StoryAdapter
import `in`.jalrera.photomerger.pojo.StoryDetail
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import `in`.jalrera.photomerger.util.StoryClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SavedFragment : Fragment(), StoryClickListener {
    /**
     * Stays null until the first load finishes, and is replaced by a new adapter on every load.
     */
    var storyAdapter: StoryAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            activity?.let {
                // Asks for both read and write storage access under request code 25.
                if (Interface.checkStoragePermission(it)) {
                    readAllStories()
                } else ActivityCompat.requestPermissions(
                    it,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), 25
                )
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            context?.let {
                // Checks the permission again rather than reading requestCode or grantResults, so
                // any permission result delivered here reloads the list once access is held.
                if (Interface.checkStoragePermission(it)) {
                    readAllStories()
                }
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    private fun readAllStories() {
        // This try only covers starting the coroutine, because launch returns before its block
        // runs, so exceptions thrown inside the block are not caught here.
        try {
            val listStoriesDetails = ArrayList<StoryDetail>()
            GlobalScope.launch {
                // If the fragment is detached by the time the coroutine starts, nothing is loaded.
                context?.let {
                    // listFiles gives null when the folder is missing or unreadable, so the list
                    // stays empty and the empty-state text is shown.
                    val files = Interface.getWhatsAppStatusFolder(it).listFiles()?.toMutableList()
                    Interface.sortFilesByLastModified(files)
                    files?.forEach { file ->
                        listStoriesDetails.add(Interface.getStoryDetail(file.path))
                    }
                    storyAdapter = StoryAdapter(listStoriesDetails, this@SavedFragment)
                    withContext(Dispatchers.Main) {
                        // Nothing is shown if the view has been destroyed by the time this runs.
                        view?.findViewById<RecyclerView>(R.id.savedStatusRecyclerView)?.apply {
                            layoutManager =
                                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                            adapter = storyAdapter
                            // An empty result hides the grid and shows the empty-state text, and a
                            // non-empty one does the reverse.
                            if (listStoriesDetails.isEmpty()) {
                                visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.noSavedStoriesFound).visibility =
                                    View.VISIBLE
                            } else {
                                visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.noSavedStoriesFound).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * Called through the listener handed to StoryAdapter, and passes the tapped StoryDetail as the
     * navigation argument.
     */
    override fun storyClicked(storyDetail: StoryDetail) {
        try {
            findNavController().navigate(
                WhatsAppStatusFragmentDirections.actionWhatsAppStatusFragmentToStatusViewerFragment(
                    storyDetail
                )
            )
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }
}
