/*
 * Test helper that starts MainActivity under Robolectric and acts on it as a user would, then runs
 * the main looper so queued work settles. Every test begins with launch, which resets the crash
 * slot and the FileProvider cache. Later steps go through idle, which rethrows any exception that
 * ended a thread since launch. pick and cancelPick answer the newest activity the app started for
 * a result.
 */
package `in`.jalrera.photomerger

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Drives the app as a user would: launches MainActivity, taps, answers the picker. */
object AppDriver {
    /** An exception that ended a thread, as it would end the app on a device; idle() throws it. */
    @Volatile
    private var crash: Throwable? = null

    fun launch(): MainActivity {
        crash = null
        // An exception on a background thread would otherwise be lost to the test; storing it lets
        // the next idle fail the test with it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        // FileProvider keeps its roots in a static cache, but each test has its own external storage
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // setup drives the activity through create, start and resume, so the nav host already
        // shows its start destination when this returns.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // The check comes after idling, so a crash raised by work that this idle ran is reported
        // at once.
        crash?.let { throw it }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            // The deadline is checked only after the condition, so a condition that becomes true
            // on the last pass still counts. Otherwise the loop sleeps 20 ms to let background
            // threads move on.
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun navHost(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

    fun currentDestination(activity: MainActivity) = navHost(activity).navController.currentDestination?.id

    /** Lays the views out at the size of a phone's screen, so that they draw. */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        // The root is laid out at exactly 480 by 800 pixels, so views that need a non-zero size
        // before they draw or bind items get one.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
    }

    fun tapItem(recyclerView: RecyclerView, position: Int) {
        // Zero specs mean UNSPECIFIED, so the list measures freely, and the fixed layout then
        // binds the visible holders. The position must be on screen or the !! fails.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 480, 800)
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    fun tapTile(activity: MainActivity, title: String) {
        val menu = activity.findViewById<RecyclerView>(R.id.menuRecyclerView)
        // Matches by child index rather than adapter position; the two agree only while the menu
        // is unscrolled and shows every tile. first throws if no tile has the title.
        val position = (0 until menu.childCount).first {
            menu.getChildAt(it).findViewById<TextView>(R.id.menuItemTitle).text == title
        }
        tapItem(menu, position)
    }

    /** Hands the files back as the system picker would, to the picker request now open. */
    fun pick(activity: MainActivity, vararg files: File) {
        val started = shadowOf(activity).nextStartedActivityForResult
        // A single file goes back only as the intent's data. With two or more files, the clip data
        // holds them all, the first one again as its first item.
        val data = Intent().setData(Uri.fromFile(files[0]))
        if (files.size > 1) {
            data.clipData = ClipData.newRawUri(null, Uri.fromFile(files[0]))
            files.drop(1).forEach { data.clipData!!.addItem(ClipData.Item(Uri.fromFile(it))) }
        }
        // The reply is matched to the request through its intent, so it reaches whichever fragment
        // started the picker.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        idle()
    }

    fun cancelPick(activity: MainActivity) {
        // RESULT_CANCELED with no data, the reply the screens treat as a cancel.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
    }
}
