/*
 * Runs the three photo screens end to end with real rendering: native graphics mode gives bitmaps
 * actual pixels, so colours can be checked. Each test builds small PNGs of solid colour bands and
 * hands them back through the picker. It then reads pixels from the preview, or from the single
 * PNG that Save writes. Storage permission is granted before each test, so Save writes at once
 * instead of asking.
 */
package `in`.jalrera.photomerger

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest {
    private lateinit var activity: MainActivity
    /**
     * The folder that Save is expected to write into. Each test starts with its own external
     * storage, so the folder begins empty.
     */
    private val savedFolder get() = File(Environment.getExternalStorageDirectory(), "Photo Merger")

    @Before
    fun start() {
        activity = AppDriver.launch()
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun photo(name: String, width: Int, height: Int, vararg bands: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Band i covers rows i*h/n up to (i+1)*h/n. For example, two bands over 50 rows give rows
        // 0–24 and 25–49.
        bands.forEachIndexed { i, color ->
            for (y in i * height / bands.size until (i + 1) * height / bands.size)
                for (x in 0 until width) bitmap.setPixel(x, y, color)
        }
        return File(Environment.getExternalStorageDirectory(), name).apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun assertColor(expected: Int, actual: Int) {
        // Each of red, green and blue may differ by up to 8, which leaves room for rounding in
        // scaling and blending; alpha is not compared.
        val channels = listOf<(Int) -> Int>(Color::red, Color::green, Color::blue)
        assertTrue("expected #%06X, was #%06X".format(expected and 0xFFFFFF, actual and 0xFFFFFF),
            channels.all { abs(it(expected) - it(actual)) <= 8 })
    }

    /** Taps Save and reads back the one PNG that it wrote. */
    private fun save(): Bitmap {
        AppDriver.layOut(activity)
        activity.findViewById<Button>(R.id.savePhoto).performClick()
        // single fails if Save wrote no PNG or more than one, so each test can save only once.
        val saved = savedFolder.listFiles { file -> file.extension == "png" }!!.single()
        assertEquals("File Saved in ${saved.path}", ShadowToast.getTextOfLatestToast())
        return BitmapFactory.decodeFile(saved.path)
    }

    @Test
    fun mergerBlendsTheSecondPhotoOverTheFirstAtTheBarsAlpha() {
        AppDriver.tapTile(activity, "Photo Merger")
        // a is 40×30 red and b is 30×40 blue; the preview is expected at 40×40, large enough to
        // hold both.
        AppDriver.pick(activity, photo("a.png", 40, 30, Color.RED), photo("b.png", 30, 40, Color.BLUE))

        val imageView = activity.findViewById<ImageView>(R.id.imageView)
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        assertEquals(255, seekBar.max)
        fun preview() = (imageView.drawable as BitmapDrawable).bitmap
        assertEquals(40, preview().width)
        assertEquals(40, preview().height)
        val alpha = seekBar.progress / 255f
        // At (5,5) both photos overlap, so the pixel is red weighted by 1 - alpha plus blue
        // weighted by alpha. For example, progress 128 gives alpha ≈ 0.502 and about rgb(127, 0,
        // 128). At (35,5) only the 40-wide first photo reaches, since b is 30 wide, so that pixel
        // stays red.
        assertColor(Color.rgb((255 * (1 - alpha)).toInt(), 0, (255 * alpha).toInt()), preview().getPixel(5, 5))
        assertColor(Color.RED, preview().getPixel(35, 5))

        // Setting the bar to full makes the second photo opaque, and the preview must follow
        // without any further call.
        seekBar.progress = 255
        assertColor(Color.BLUE, preview().getPixel(5, 5))
        assertColor(Color.BLUE, save().let { it.getPixel(it.width / 2, it.height / 2) })
    }

    @Test
    fun collageSavesEachPhotoInItsOwnCell() {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        AppDriver.tapTile(activity, "Photo Collage")
        AppDriver.pick(activity, *colors.mapIndexed { i, color -> photo("$i.png", 20, 30, color) }.toTypedArray())

        val collage = save()
        // Four photos make a 2×2 grid, so each cell's centre lies at quarter points. For example,
        // i = 3 gives x = (1*2+1)*w/4 = 3w/4 and y = 3h/4, the lower-right cell.
        colors.forEachIndexed { i, color ->
            assertColor(color, collage.getPixel((i % 2 * 2 + 1) * collage.width / 4, (i / 2 * 2 + 1) * collage.height / 4))
        }
    }

    @Test
    fun editorSavesThePhotoItShows() {
        AppDriver.tapTile(activity, "Photo Editor")
        AppDriver.pick(activity, photo("photo.png", 50, 50, Color.RED, Color.GREEN))

        val saved = save()
        // The saved PNG has the view's size, and the photo is expected as the largest centred
        // square. Its red top half and green bottom half are sampled a quarter and three quarters
        // of the way down that square.
        val side = minOf(saved.width, saved.height)
        val top = (saved.height - side) / 2
        assertColor(Color.RED, saved.getPixel(saved.width / 2, top + side / 4))
        assertColor(Color.GREEN, saved.getPixel(saved.width / 2, top + side * 3 / 4))
    }

    @Test
    fun aCancelledPickOrASinglePhotoLeavesTheMerger() {
        AppDriver.tapTile(activity, "Photo Merger")
        // A cancelled pick must leave the merger and return to the home menu.
        AppDriver.cancelPick(activity)
        assertEquals(R.id.homeMenuFragment, AppDriver.currentDestination(activity))

        AppDriver.tapTile(activity, "Photo Merger")
        AppDriver.pick(activity, photo("a.png", 40, 30, Color.RED))
        // A single photo is not enough to merge, so the screen warns and leaves.
        assertEquals("Select Two Images", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.homeMenuFragment, AppDriver.currentDestination(activity))
    }
}
