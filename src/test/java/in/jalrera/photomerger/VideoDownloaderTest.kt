/*
 * Drives the app's post-saver screen under Robolectric against a local JDK HttpServer that serves
 * small HTML heads carrying Open Graph and Twitter meta tags. Each test gets a fresh server on a
 * free port, types a link and taps Process through submit, then uses AppDriver's idle helpers to
 * wait for the screen to react. The video test checks the preview, then checks the DownloadManager
 * request built from og:video and twitter:description. The other tests check the error shown for a
 * page without a video, a path the server does not serve, and text that is not a link.
 */
package `in`.jalrera.photomerger

import android.app.DownloadManager
import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** "FB Insta Post Saver": a link's Open Graph tags, read off a page served on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class VideoDownloaderTest {
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // Port 0 lets the OS choose a free port, so base is built from the bound address
        // afterwards and every served URL points at it.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        base = "http://127.0.0.1:${server.address.port}"
        // This page also carries og:title, but the test expects the file to be named after
        // twitter:description's text, so the title must not be used.
        serve("/facebook.com/video", """
            <meta property="og:type" content="video.other">
            <meta property="og:video" content="$base/clip.mp4">
            <meta name="twitter:description" content="My clip">
            <meta property="og:title" content="Not this">""")
        serve("/facebook.com/photo", """<meta property="og:type" content="article">""")
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Contexts match by path prefix, so a path with no context, as in
     * missingPageShowsUnreachableLink, gets the server's own 404 reply.
     */
    private fun serve(path: String, head: String) = server.createContext(path) { exchange ->
        val body = "<html><head>$head</head><body></body></html>".toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        // The length given is the byte count of the UTF-8 body, which can differ from its
        // character count.
        exchange.sendResponseHeaders(200, body.size.toLong())
        // Closing the response body stream ends the exchange.
        exchange.responseBody.use { it.write(body) }
    }

    /** Opens the screen, types the link and taps Process. */
    private fun submit(link: String): MainActivity {
        val activity = AppDriver.launch()
        AppDriver.tapTile(activity, "FB Insta Post Saver")
        activity.findViewById<EditText>(R.id.urlEditText).setText(link)
        activity.findViewById<Button>(R.id.processUrl).performClick()
        return activity
    }

    @Test
    fun videoPageLoadsThePreviewAndDownloadEnqueuesTheVideo() {
        val activity = submit("$base/facebook.com/video")
        val downloadButton = activity.findViewById<ImageView>(R.id.downloadButton)
        // The preview and the download button only appear once the page has been read, so the test
        // idles until the button is visible instead of asserting at once.
        AppDriver.idleUntil { downloadButton.visibility == View.VISIBLE }
        val preview = activity.findViewById<WebView>(R.id.videoPreview)
        assertEquals(View.VISIBLE, preview.visibility)
        assertEquals("$base/clip.mp4", shadowOf(preview).lastLoadedUrl)

        downloadButton.performClick()
        AppDriver.idle()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0)) // the shadow's ids start at 0 in each test
        assertEquals("$base/clip.mp4", request.uri.toString())
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Photo Merger")
        // Both sides are canonicalised, so different spellings of the same file compare equal.
        assertEquals(File(folder, "My clip.mp4").canonicalPath, File(request.destination.path!!).canonicalPath)
        assertEquals("Download Started...", ShadowToast.getTextOfLatestToast())

        // A second link, processed while the first one's preview shows.
        activity.findViewById<EditText>(R.id.urlEditText).setText("$base/facebook.com/photo")
        activity.findViewById<Button>(R.id.processUrl).performClick()
        // The photo page has og:type article and no og:video, so even with the first preview still
        // on screen this link must end in the dialog.
        okUnreachableLink(activity)
    }

    /** Waits for the "Unreachable Link" dialog and taps its Ok. */
    private fun okUnreachableLink(activity: MainActivity) {
        // Robolectric resets its latest dialog between tests, so only a dialog raised in this test
        // can end the wait.
        AppDriver.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Unreachable Link", shadowOf(dialog).title.toString())
        // The dialog's Ok is its neutral button, and tapping it must empty the link field.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppDriver.idle()
        assertEquals("", activity.findViewById<EditText>(R.id.urlEditText).text.toString())
    }

    @Test
    fun pageWithoutVideoShowsUnreachableLinkAndOkClearsTheField() {
        okUnreachableLink(submit("$base/facebook.com/photo"))
    }

    @Test
    fun missingPageShowsUnreachableLink() {
        okUnreachableLink(submit("$base/facebook.com/missing"))
    }

    @Test
    fun invalidLinkShowsEnterValidUrl() {
        val field = submit("not a link").findViewById<EditText>(R.id.urlEditText)
        // The field error also arrives only after processing, so the test waits for it before
        // reading it.
        AppDriver.idleUntil { field.error != null }
        assertEquals("Enter Valid Url", field.error.toString())
    }
}
