/*
 * Lists the files of a story directory on a background coroutine, turns each into a StoryDetail
 * and shows them in a two-column staggered grid. When the list is empty, a "no stories" text is
 * shown instead. Loading starts in onViewCreated if storage permission is already held. Otherwise
 * it starts in onRequestPermissionsResult once the user has granted it. A tapped story comes back
 * through storyClicked, which navigates to the viewer and passes that StoryDetail as the argument.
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

class StatusFragment : Fragment(), StoryClickListener {

    /**
     * Built on the background coroutine in readAllStories and attached to the RecyclerView on the
     * main thread; it stays null until the first read finishes and is replaced by each later read.
     */
    var storyAdapter: StoryAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            try {

                // Reads at once when permission is held; otherwise it asks for read and write
                // storage, and the list loads later from onRequestPermissionsResult.
                if (Interface.checkStoragePermission(it)) {
                    readAllStories()
                } else {
                    // The request code 25 is not compared in onRequestPermissionsResult, which
                    // re-tests the permission directly instead.
                    ActivityCompat.requestPermissions(
                        it, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 25
                    )
                }
            } catch (e: Exception) {
                Logcat.error(e)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        context?.let {
            // Checking the permission again, rather than reading grantResults, means any result
            // that leaves storage access granted starts a read.
            if (Interface.checkStoragePermission(it)) {
                readAllStories()
            }
        }
    }

    private fun readAllStories() {
        try {

            // Filled on the background coroutine and only read on the main thread after
            // withContext switches over, so the adapter gets a finished list.
            val statusList = ArrayList<StoryDetail>()


            GlobalScope.launch {
                try {
                    // listFiles returns null when the directory is missing or unreadable; forEach
                    // is then skipped and the empty-state text is shown.
                    val files = Interface.whatsAppStoryDirectory.listFiles()?.toMutableList()
                    // Sorting happens before mapping, so the grid order is whatever order
                    // Interface.sortFilesByLastModified leaves in the list.
                    Interface.sortFilesByLastModified(files)
                    files?.forEach {
                        statusList.add(Interface.getStoryDetail(it.path))
                    }
                    storyAdapter = StoryAdapter(statusList, this@StatusFragment)


                    // View changes must run on the main thread; requireView throws if the
                    // fragment's view is already gone, and the catch below logs it.
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<RecyclerView>(R.id.statusRecyclerView)
                            .layoutManager = StaggeredGridLayoutManager(
                            2,
                            StaggeredGridLayoutManager.VERTICAL
                        )
                        requireView().findViewById<RecyclerView>(R.id.statusRecyclerView).adapter =
                            storyAdapter

                        // Exactly one of the grid and the empty text is visible after this.
                        if (statusList.isEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.statusRecyclerView).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.noStoriesFound).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.statusRecyclerView).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.noStoriesFound).visibility =
                                View.GONE
                        }


                    }

                } catch (e: Exception) {
                    Logcat.error(e)
                }
            }


        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun storyClicked(storyDetail: StoryDetail) {
        try {
            // navigate throws if the current destination has no such action, for example after the
            // screen has already moved on; the catch logs it instead of crashing.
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
