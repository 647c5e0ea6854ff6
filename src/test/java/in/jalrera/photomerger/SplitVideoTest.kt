/*
 * Drives the Split Video screen: a clip is picked, a dialog asks for the part length, and the
 * parts are cut in the background while a bottom sheet shows progress. Only the reported duration
 * of 3000 ms is faked, through the metadata shadow. The cutting runs on the real clip.mp4 from the
 * test resources, and the parts are measured by parsing them again with mp4parser. A bad length
 * must keep the dialog open, and an unreadable file must send the user home with a toast.
 */
package `in`.jalrera.photomerger

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import `in`.jalrera.photomerger.util.Interface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplitVideoTest {

    /** Opens Split Video with storage granted, picks a 3 s clip and returns the length dialog. */
    private fun openLengthDialog(activity: MainActivity, content: ByteArray = javaClass.getResource("/clip.mp4")!!.readBytes()): AlertDialog {
        val video = File(Environment.getExternalStorageDirectory(), "clip.mp4")
        video.writeBytes(content)
        // The shadow retriever does not read the file, so the length the screen sees comes only
        // from this registered value.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        AppDriver.tapTile(activity, "Split Video")
        AppDriver.pick(activity, video)
        // The length dialog is expected to open as soon as the pick comes back, with no further
        // taps.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun process(dialog: AlertDialog, length: String): EditText {
        val field = dialog.findViewById<EditText>(R.id.durationEditText)
        field.setText(length)
        // Clicking the button runs the same listener that a user's tap would.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        return field
    }

    @Test
    fun splitsIntoPartsOfTheGivenLength() {
        val activity = AppDriver.launch()
        process(openLengthDialog(activity), "2")

        val sheet = ShadowDialog.getLatestDialog()
        assertTrue("progress sheet was shown", sheet is BottomSheetDialog)
        val list = activity.findViewById<RecyclerView>(R.id.splittedPartRecyclerView)
        // The cutting runs off the main thread, so the test polls until the result list has an
        // adapter and the progress sheet has closed.
        AppDriver.idleUntil { list.adapter != null && !sheet.isShowing }

        val folder = File(Environment.getExternalStorageDirectory(), "Photo Merger/Split Video/clip")
        // Parts are ordered numerically by the number after the last underscore in their names, so
        // a tenth part sorts after the ninth rather than after the first.
        val parts = folder.listFiles()!!.filter { it.extension == "mp4" }
            .sortedBy { it.nameWithoutExtension.substringAfterLast('_').toInt() }
        assertEquals(2, parts.size)
        // A 3 s clip cut into 2 s parts gives one full 2 s part and a 1 s remainder.
        listOf(2.0, 1.0).zip(parts).forEach { (expected, part) ->
            val track = MovieCreator.build(part.path).tracks.single()
            // A part's length in seconds is the sum of its sample durations divided by the track's
            // timescale. The 0.05 s tolerance allows for cuts that fall between samples.
            val seconds = track.sampleDurations.sum().toDouble() / track.trackMetaData.timescale
            assertEquals(part.name, expected, seconds, 0.05)
        }
        assertEquals(parts.size, list.adapter!!.itemCount)

        activity.findViewById<View>(R.id.shareFab).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val shared = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared items must be FileProvider content URIs for the same files, in the same order
        // as the parts.
        assertEquals(parts.map { Interface.getFileUri(activity, it.path) }, shared)
    }

    @Test
    fun anEmptyOrZeroLengthShowsAnErrorAndKeepsTheDialog() {
        val activity = AppDriver.launch()
        val dialog = openLengthDialog(activity)
        listOf("", "0").forEach { length ->
            val field = process(dialog, length)
            // The input is passed as the assertion message, so a failure names the length that was
            // checked.
            assertEquals(length, "Enter Valid Duration", field.error?.toString())
            assertTrue("dialog still showing", dialog.isShowing)
        }
    }

    @Test
    fun aVideoThatCannotBeCutLeavesTheScreen() {
        val activity = AppDriver.launch()
        // The file still reports 3000 ms, so the dialog opens normally and the failure only comes
        // when cutting.
        process(openLengthDialog(activity, "not a video".toByteArray()), "5")

        // Leaving the screen follows the failed background cut, so the test polls for it.
        AppDriver.idleUntil { AppDriver.currentDestination(activity) == R.id.homeMenuFragment }
        assertEquals("Cannot Split this video!!", ShadowToast.getTextOfLatestToast())
    }
}
