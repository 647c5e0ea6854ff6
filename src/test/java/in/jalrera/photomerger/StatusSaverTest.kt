/*
 * Drives the status saver screen, which has two tabs and a viewer. One tab lists the files in
 * Interface.whatsAppStoryDirectory, the other lists the copies in getWhatsAppStatusFolder, and the
 * viewer plays, downloads, shares or deletes one status. statuses seeds one photo and one video
 * with fixed modification times, so their order is known; the video's 3000 ms comes from the
 * metadata shadow. Lists are read only once their adapter is set, because loading finishes in the
 * background. The viewer is expected to show download only for unsaved statuses and delete only
 * for saved ones.
 */
package `in`.jalrera.photomerger

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import `in`.jalrera.photomerger.adapter.StoryAdapter
import `in`.jalrera.photomerger.util.DataFields
import `in`.jalrera.photomerger.util.Interface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowVideoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StatusSaverTest {
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A photo status and, seen later, a video status of 3 s. */
    private fun statuses(): List<File> {
        val folder = Interface.whatsAppStoryDirectory.apply { mkdirs() }
        // Three bytes are enough, because getStoryDetail decides the kind from the extension
        // alone.
        val photo = File(folder, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); setLastModified(1_000_000) }
        val video = File(folder, "video.mp4").apply { writeBytes(StatusSaverTest::class.java.getResource("/clip.mp4")!!.readBytes()) }
        // The video is newer, 2,000,000 ms against 1,000,000, so sortFilesByLastModified puts it
        // first.
        video.setLastModified(2_000_000)
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        return listOf(photo, video)
    }

    private fun openStatusSaver(grant: Boolean = true): MainActivity {
        val activity = AppDriver.launch()
        if (grant) shadowOf(activity.application).grantPermissions(*permissions)
        AppDriver.tapTile(activity, "WhatsApp Status Saver")
        return activity
    }

    private fun list(activity: MainActivity, id: Int): RecyclerView {
        AppDriver.idleUntil { activity.findViewById<RecyclerView>(id)?.adapter != null }
        return activity.findViewById(id)
    }

    /**
     * Names come from the adapter's data, so order can be checked without laying out the list.
     */
    private fun names(list: RecyclerView) = (list.adapter as StoryAdapter).stories.map { File(it.src).name }

    private fun showSavedTab(activity: MainActivity): RecyclerView {
        // Page 1 is the saved tab; laying out lets the pager create its fragment.
        activity.findViewById<ViewPager2>(R.id.statusViewPager).currentItem = 1
        AppDriver.layOut(activity)
        return list(activity, R.id.savedStatusRecyclerView)
    }

    @Test
    fun statusTabListsStatusesNewestFirstOnceStorageIsGranted() {
        statuses()
        val activity = openStatusSaver(grant = false)
        // Index 1 of the request is the write permission, matching the order of Interface's
        // permission array.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[1])
        shadowOf(activity.application).grantPermissions(*permissions)
        // Code 25 matches the request, and MainActivity passes the result down to the tab
        // fragment, which only then lists the statuses.
        activity.onRequestPermissionsResult(25, permissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })

        val grid = list(activity, R.id.statusRecyclerView)
        assertEquals(listOf("video.mp4", "photo.jpg"), names(grid))
        AppDriver.layOut(activity)
        val video = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.videoLayout).visibility)
        // 3000 ms shows as 00:03.
        assertEquals("00:03", video.findViewById<TextView>(R.id.durationTextView).text)
        // The photo's cell hides the video overlay.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.videoLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noStoriesFound).visibility)
    }

    @Test
    fun emptyFoldersShowTheEmptyTexts() {
        val activity = openStatusSaver()
        // With nothing in either folder, each list is hidden and its empty text is shown instead.
        assertEquals(View.GONE, list(activity, R.id.statusRecyclerView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noStoriesFound).visibility)
        assertEquals(View.GONE, showSavedTab(activity).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noSavedStoriesFound).visibility)
    }

    @Test
    fun leavingBeforeTheSavedTabHasLoaded() {
        val activity = openStatusSaver()
        activity.findViewById<ViewPager2>(R.id.statusViewPager).currentItem = 1
        AppDriver.layOut(activity)
        Thread.sleep(500) // the listing ends in the background, and waits for the main thread
        // Leaving while the listing is due back on the main thread must not crash. A failure there
        // would reach the uncaught handler, and the next idle would throw it.
        AppDriver.navHost(activity).navController.popBackStack()
        // Runs the pop's fragment transaction now, so the tab fragments are gone before their work
        // comes back.
        AppDriver.navHost(activity).childFragmentManager.executePendingTransactions()
        AppDriver.idle()
        Thread.sleep(500) // a failure there ends the coroutine in the background
        AppDriver.idle()
        assertEquals(R.id.homeMenuFragment, AppDriver.currentDestination(activity))
    }

    @Test
    fun aTappedVideoPlaysInTheViewer() {
        val video = statuses()[1]
        val activity = openStatusSaver()
        AppDriver.tapItem(list(activity, R.id.statusRecyclerView), 0)

        assertEquals(R.id.statusViewerFragment, AppDriver.currentDestination(activity))
        val videoView = activity.findViewById<VideoView>(R.id.videoView)
        assertEquals(View.VISIBLE, videoView.visibility)
        // started, then resumed with the screen
        assertEquals(ShadowVideoView.RESUME, shadowOf(videoView).currentVideoState)
        // The viewer plays the video through a content URI from getFileUri, not through the file
        // path.
        assertEquals(Interface.getFileUri(activity, video.path).toString(), shadowOf(videoView).videoURIString)
    }

    @Test
    fun downloadSavesAStatusThatSavedThenSharesAndDeletes() {
        val photo = statuses()[0]
        val activity = openStatusSaver()
        // Position 1 is the photo, the older of the two statuses.
        AppDriver.tapItem(list(activity, R.id.statusRecyclerView), 1)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.deleteButton).visibility)
        activity.findViewById<ImageView>(R.id.downloadButton).performClick()
        // Download copies the status into the saved folder under its own name.
        val saved = File(Interface.getWhatsAppStatusFolder(activity), photo.name)
        assertTrue(saved.exists())

        AppDriver.navHost(activity).navController.popBackStack()
        AppDriver.idle()
        val savedList = showSavedTab(activity)
        assertEquals(listOf(photo.name), names(savedList))
        AppDriver.tapItem(savedList, 0)
        // Opened from the saved tab, the viewer hides download.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadButton).visibility)

        activity.findViewById<ImageView>(R.id.shareButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose stream is a content URI under the app's
        // FileProvider authority.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(DataFields.FileProvider, uri.authority)

        activity.findViewById<ImageView>(R.id.deleteButton).performClick()
        // Delete asks for confirmation first; only the positive button removes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertFalse(saved.exists())
    }
}
