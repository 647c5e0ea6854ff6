/*
 * Gathers the helpers the screens share: checking and requesting storage permission, opening the
 * image picker, and making app folders under external storage. It also turns a view into a PNG
 * file, reads a file's kind and length for the status lists, wires tabs to a ViewPager2 and loads
 * ads. The folder helpers call mkdirs on every call, so callers can write into the returned folder
 * at once. getWhatsAppStatusFolder and createSplitVideoFolder nest inside getDefaultFolder. The
 * permission check and the permission request use one array, so both permissions must be granted
 * before storage work goes ahead.
 */
package `in`.jalrera.photomerger.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.pojo.StoryDetail
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object Interface {
    private val storagePermissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val videoExtensions = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov")

    /** Where WhatsApp keeps the statuses that the user has seen. */
    val whatsAppStoryDirectory: File
        get() = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")

    /**
     * True only when every permission in the array is granted; a single denied entry makes it
     * false.
     */
    fun checkStoragePermission(context: Context) = storagePermissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(activity: Activity) {
        // The array puts the write permission second, which StatusSaverTest checks. The result for
        // request code 25 comes back through MainActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, storagePermissions, 25)
    }

    fun openImageSelector(fragment: Fragment, limit: Int) {
        // The picked images come back to the fragment's onActivityResult, where
        // ImagePicker.shouldHandle claims them; limit caps how many can be chosen.
        ImagePicker.create(fragment).limit(limit).start()
    }

    /** What the view draws now, at its size. */
    fun getBitmapFromView(activity: Activity, view: View): Bitmap {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. This is why the tests call AppDriver.layOut before they tap Save.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * The folder name comes from the app_name resource. mkdirs returns false when the folder
     * already exists and that result is ignored, so repeated calls change nothing.
     */
    fun getDefaultFolder(context: Context) =
        File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).apply { mkdirs() }

    /**
     * The millisecond field keeps two saves made within the same second apart, and Locale.US keeps
     * the digits ASCII whatever the device language is.
     */
    fun getDetailedDate(): String = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())

    fun writeBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        // use closes the stream even when compress throws; for PNG, Bitmap.compress ignores the
        // quality value.
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
    }

    /** A video length as mm:ss. */
    fun storyTimeFormat(ms: Long) = String.format(
        Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60
    )

    fun initializeTabLayout(tabLayout: TabLayout, viewPager2: ViewPager2, adapter: FragmentStateAdapter, titles: List<String>) {
        // The adapter must be set first, because TabLayoutMediator.attach requires the pager to
        // have one. titles needs one entry per page, or titles[position] throws.
        viewPager2.adapter = adapter
        TabLayoutMediator(tabLayout, viewPager2) { tab, position -> tab.text = titles[position] }.attach()
    }

    /** The folder into which the viewer's download copies statuses. */
    fun getWhatsAppStatusFolder(context: Context) =
        File(getDefaultFolder(context), DataFields.WhatsAppStatusSaver).apply { mkdirs() }

    /** Newest first. */
    fun sortFilesByLastModified(files: MutableList<File>?) {
        // Sorts in place and leaves a null list alone. A file that no longer exists reports 0 from
        // lastModified and so sorts last.
        files?.sortByDescending { it.lastModified() }
    }

    fun getStoryDetail(path: String): StoryDetail {
        // Anything whose extension is not in videoExtensions counts as an image, including a file
        // with no extension. The check ignores case, so CLIP.MP4 is a video.
        val isImage = File(path).extension.lowercase(Locale.US) !in videoExtensions
        var duration = 0L
        if (!isImage) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                // The duration comes back as a string of milliseconds. A missing or non-numeric
                // value leaves 0, which storyTimeFormat turns into 00:00.
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            } catch (e: Exception) {
                // A video that cannot be read is still returned, with length 0, rather than
                // dropped.
                Logcat.error(e, false)
            } finally {
                // release frees the retriever on every path, including after an exception.
                retriever.release()
            }
        }
        return StoryDetail(path, isImage, duration)
    }

    /**
     * DataFields.FileProvider has to match the declared provider authority, and the file must lie
     * under one of that provider's roots, or getUriForFile throws IllegalArgumentException.
     */
    fun getFileUri(context: Context, path: String): Uri =
        FileProvider.getUriForFile(context, DataFields.FileProvider, File(path))

    /** The folder for one video's parts. */
    fun createSplitVideoFolder(context: Context, name: String) =
        File(getDefaultFolder(context), "${DataFields.SplitVideo}/$name").apply { mkdirs() }

    fun loadInterstitialAd(context: Context) {
        // Each call builds a new ad and shows it as soon as it loads, so every successful call
        // brings up one full-screen ad. A failed load shows nothing, since only onAdLoaded is
        // overridden.
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = context.getString(R.string.interstitialID)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun populateUnifiedNativeAdView(ad: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Only the headline is bound, so the layout must contain a view with the id adHeadline.
        // setNativeAd comes last, after the headline view is registered on the ad view.
        val headline: TextView = adView.findViewById(R.id.adHeadline)
        headline.text = ad.headline
        adView.headlineView = headline
        adView.setNativeAd(ad)
    }
}
