/*
 * Launches the app and renders its first screen to a PNG, so the home menu can be looked at
 * without a device. Native graphics mode makes the drawing real.
 */
package `in`.jalrera.photomerger

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app (README: mvn test -Dtest=StartApp) and writes its screen to target/home-menu.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = AppDriver.launch()
        AppDriver.layOut(activity)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val file = File("target/home-menu.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app's screen: ${file.absolutePath}")
    }
}
