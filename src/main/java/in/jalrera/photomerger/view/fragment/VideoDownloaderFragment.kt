/*
 * Takes a pasted post link, checks it against two path patterns or three host substrings, fetches
 * the page with Jsoup and reads its Open Graph meta tags to find a video address and a title. When
 * og:type names a video and og:video is present, the address is loaded into a WebView preview and
 * the download button is shown; otherwise an alert resets the form. The download button hands the
 * stored videoUrl and videoTitle to the system DownloadManager, so a successful processing click
 * must come first. The fields videoUrl, videoTitle, mVidData and downloadID carry state between
 * these steps.
 */
package `in`.jalrera.photomerger.view.fragment

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class VideoDownloaderFragment : Fragment(), View.OnClickListener {

    var downloadingVideoThumbnail: Bitmap? = null
    /**
     * Set from og:video by the processing click and cleared to empty when the page is rejected;
     * the download button passes whatever it holds.
     */
    var videoUrl: String = ""
    /**
     * Cleaned of newlines and tabs after each lookup; when null, the download falls back to a
     * timestamp name.
     */
    var videoTitle: String? = null
    val instagramPattern =
        "(https?:\\/\\/www\\.)?instagram\\.com(\\/\\w+)?\\/p\\/([a-zA-Z0-9_-]+)\\/?"
    /**
     * Same shape as the pattern above, with /reel/ in place of /p/.
     */
    val instagramReelPattern =
        "(https?:\\/\\/www\\.)?instagram\\.com(\\/\\w+)?\\/reel\\/([a-zA-Z0-9_-]+)\\/?"
    /**
     * Holds the last address that processVideo passed to the preview.
     */
    var mVidData: String? = null
    private var mVidID: String = ""
    /**
     * Stays -1 until DownloadManager.enqueue returns an id for a queued request.
     */
    var downloadID: Long = -1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_downloader, container, false)
    }

    /**
     * Both clickable views route to onClick in this fragment, which tells them apart by view id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val processUrl = requireView().findViewById<Button>(R.id.processUrl)
        processUrl.setOnClickListener(this)
        val downloadButton = requireView().findViewById<ImageView>(R.id.downloadButton)
        downloadButton.setOnClickListener(this)
    }

    /**
     * Shows or hides the preview and the download button together; takes a View visibility
     * constant such as View.GONE.
     */
    internal fun setDownloadVisibility(visibility: Int) {
        val videoPreview = requireView().findViewById<WebView>(R.id.videoPreview)
        videoPreview.visibility = visibility
        val downloadButton = requireView().findViewById<ImageView>(R.id.downloadButton)
        downloadButton.visibility = visibility
    }


    /**
     * Shows the preview and download button, resumes the WebView in case it was paused, then loads
     * the given address. Exceptions are logged and not rethrown.
     */
    fun processVideo(videoUrl: String) {
        try {
            if (TextUtils.isEmpty(mVidData) || TextUtils.isEmpty(mVidID)) {
                mVidData = videoUrl
                val videoPreview = requireView().findViewById<WebView>(R.id.videoPreview)
                videoPreview.visibility = View.VISIBLE
                val downloadButton = requireView().findViewById<ImageView>(R.id.downloadButton)
                downloadButton.visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.videoPreview).onResume()
                requireView().findViewById<WebView>(R.id.videoPreview).loadUrl(videoUrl)
                Logcat.e("LoadedUrl", videoPreview.url)
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * Elements.attr returns the content attribute of the first matched element that has one, or an
     * empty string when none does. The isNullOrEmpty check turns that empty string into null. So a
     * null selection, an empty selection and empty content all give null, and og:type content
     * "video" gives "video".
     */
    internal fun checkDataExists(elements: Elements?): String? {
        elements?.let {
            val check = elements.attr("content")
            if (!check.isNullOrEmpty()) {
                return check
            }
        }
        return null
    }

    /**
     * A string that fails URLUtil.isValidUrl is rejected before either pattern is compiled.
     * Otherwise the result is true when either the /p/ or the /reel/ pattern is found.
     */
    internal fun isInstaUrl(url: String): Boolean {
        if (URLUtil.isValidUrl(url)) {
            var matched = false
            if (Pattern.compile(instagramPattern).matcher(url).find() || Pattern.compile(instagramReelPattern).matcher(url).find()) {
                System.out.println("Found value")
                matched = true
            } else {
                System.out.println("NO MATCH")
            }
            return matched
        }
        return false
    }

    val USER_AGENT =
        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.115 Safari/537.36"

    /**
     * The processing branch runs in a coroutine and switches to Dispatchers.Main for every view
     * change. The download branch runs directly on the click. The outer try covers only the launch
     * call and the download branch.
     */
    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                R.id.processUrl -> {
                    // Validate the link, then read its Open Graph tags off the main thread
                    GlobalScope.launch {
                        val downloadButton =
                            requireView().findViewById<ImageView>(R.id.downloadButton)
                        // Hides the download button while the new link is checked, so the previous
                        // result can't be downloaded meanwhile.
                        withContext(Dispatchers.Main) { downloadButton.visibility = View.GONE }
                        val urlEditText = requireView().findViewById<EditText>(R.id.urlEditText)
                        val url = urlEditText.text.toString()
                        var isValidUrl = false
                        // An empty field stays invalid. Otherwise the path patterns are tried
                        // first, then a lower-cased substring check for three hosts, so any text
                        // containing one of those substrings passes.
                        if (url.isNotEmpty()) {
                            isValidUrl = isInstaUrl(url)
                            if (!isValidUrl) {
                                isValidUrl = (url.toLowerCase(Locale.getDefault()).contains("facebook.com") ||
                                        url.toLowerCase(Locale.getDefault()).contains("fb.com") ||
                                        url.toLowerCase(Locale.getDefault()).contains("fb.watch")
                                        )
                            }
                        }
                        // Invalid input only sets the field error; no request is made.
                        if (!isValidUrl) {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<EditText>(R.id.urlEditText).error =
                                    "Enter Valid Url"
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<EditText>(R.id.urlEditText).error = null
                                setDownloadVisibility(View.GONE)
                            }
                            // Blocking network fetch, run inside the coroutine rather than on the
                            // main thread. The request identifies itself with USER_AGENT. A link
                            // that can't be fetched gets the same dialog as a page without a video.
                            val doc = try {
                                Jsoup.connect(url)
                                    .userAgent(USER_AGENT).get()
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) { showInValidUrl() }
                                return@launch
                            }
                            // Both og:type and og:video are required by the acceptance check
                            // below.
                            val ogType: String? =
                                checkDataExists(doc.select("meta[property=og:type]"))
                            videoUrl =
                                checkDataExists(doc.select("meta[property=og:video]")) ?: ""
                            // Pattern-matched links take og:title alone. Other links try
                            // twitter:description, then og:description, then og:title, and keep
                            // the first non-empty one.
                            videoTitle = if (isInstaUrl(url)) {
                                checkDataExists(doc.select("meta[property=og:title]"))
                            } else {
                                var check: String? =
                                    checkDataExists(doc.select("meta[name=twitter:description]"))
                                if (check == null) {
                                    check =
                                        checkDataExists(doc.select("meta[property=og:description]"))
                                }
                                if (check == null) {
                                    check = checkDataExists(doc.select("meta[property=og:title]"))
                                }
                                check
                            }
                            // Strips line breaks and tabs, so the title used for the notification
                            // and file name stays on one line.
                            videoTitle = videoTitle?.replace("\n", "")
                            videoTitle = videoTitle?.replace("\t", "")
                            withContext(Dispatchers.Main) {

                                // Accepts only when og:type is exactly "video" or "video.other"
                                // and og:video is non-empty. For example, og:type "article" clears
                                // videoUrl and shows the alert, so the download button can't reuse
                                // an old address.
                                if (!TextUtils.isEmpty(ogType) && !TextUtils.isEmpty(
                                        videoUrl
                                    ) && (ogType == "video" || ogType == "video.other")
                                ) {
                                    processVideo(videoUrl)
                                } else {
                                    videoUrl = ""
                                    showInValidUrl()
                                }
                            }
                        }
                    }


                }
                R.id.downloadButton -> {
                    downloadVideoFromLink(videoUrl)
                }
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * The Ok button hides the preview and download button and empties the input field. Failures
     * while building the dialog, such as requireContext on a detached fragment, are logged.
     */
    fun showInValidUrl() {
        try {
            val alertDialog = AlertDialog.Builder(requireContext())
            alertDialog.setMessage("The link you provided is either unreachable or private or invalid. Please check the link and try again.\nSorry for inconvenience!")
            alertDialog.setTitle("Unreachable Link")
            alertDialog.setNeutralButton(
                "Ok"
            ) { dialog, _ ->
                setDownloadVisibility(View.GONE)
                val urlEditText = requireView().findViewById<EditText>(R.id.urlEditText)
                urlEditText.setText("")
                dialog.dismiss()
            }
            alertDialog.show()
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * Replaces both slash kinds and the NUL character with underscores, so the title stays a
     * single file name; for example, "a/b\c" becomes "a_b_c".
     */
    private fun fileNameFrom(title: String): String =
        title.replace('/', '_').replace('\\', '_').replace('\u0000', '_')

    /**
     * Does nothing when the fragment has no context. A null title is replaced with "Video
     * <millis>" and kept in the field until the next lookup sets it again. Exceptions from parsing
     * or enqueueing are shown in a toast. Interface.loadInterstitialAd is called after both
     * success and failure.
     */
    private fun downloadVideoFromLink(vidData: String) {
        context?.let { context ->
            try {
                this.videoTitle = this.videoTitle ?: "Video ${System.currentTimeMillis()}"

                val uri = Uri.parse(vidData)
                val request = DownloadManager.Request(uri)

                request.setTitle("${this.videoTitle}.mp4")
                request.setDescription("Downloading ${this.videoTitle}.mp4")
                // Only this path goes through fileNameFrom. The notification title and description
                // use the raw title.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "/${getString(R.string.app_name)}/${fileNameFrom(this.videoTitle ?: "")}.mp4"
                )
                // Keeps the notification visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                this.downloadID = manager.enqueue(request)
                Toast.makeText(
                    context,
                    "Download Started...",
                    Toast.LENGTH_LONG
                ).show()

            } catch (ex: Exception) {
                Toast.makeText(
                    context,
                    "Download Failed: $ex",
                    Toast.LENGTH_LONG
                ).show()
            }
            Interface.loadInterstitialAd(context)
        }
    }


}
