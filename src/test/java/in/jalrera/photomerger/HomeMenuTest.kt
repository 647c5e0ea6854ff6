/*
 * Checks that the app opens on the home menu, laid out in two columns with the six tiles in order,
 * and that each tile navigates to its own destination and back again.
 */
package `in`.jalrera.photomerger

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    /**
     * Insertion order matters, because the keys are compared with the menu's on-screen order.
     */
    private val tiles = linkedMapOf(
        "Photo Editor" to R.id.photoEditorFragment,
        "Photo Merger" to R.id.photoMergerFragment,
        "Photo Collage" to R.id.collageFragment,
        "WhatsApp Status Saver" to R.id.whatsAppStatusFragment,
        "Split Video" to R.id.splitVideoFragment,
        "FB Insta Post Saver" to R.id.videoDownloaderFragment
    )

    @Test
    fun startsOnTheHomeMenuAndEachTileOpensItsScreen() {
        val activity = AppDriver.launch()
        assertEquals(R.id.homeMenuFragment, AppDriver.currentDestination(activity))
        val menu = activity.findViewById<RecyclerView>(R.id.menuRecyclerView)
        assertEquals(2, (menu.layoutManager as GridLayoutManager).spanCount)
        // Titles are read from child views, so all six tiles must be on screen right after launch.
        assertEquals(tiles.keys.toList(), (0 until menu.childCount).map {
            menu.getChildAt(it).findViewById<TextView>(R.id.menuItemTitle).text.toString()
        })

        tiles.forEach { (title, destination) ->
            AppDriver.tapTile(activity, title)
            assertEquals(title, destination, AppDriver.currentDestination(activity))
            // Popping back before the next tap makes every tap start from the home menu.
            AppDriver.navHost(activity).navController.popBackStack()
            AppDriver.idle()
        }
    }
}
