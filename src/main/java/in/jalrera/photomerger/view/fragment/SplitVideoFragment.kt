/*
 * Lets the user pick one video, asks for a part length in seconds, and cuts the video into
 * consecutive parts that are then listed and played. onViewCreated builds the full-screen progress
 * sheet and opens the picker; onActivityResult collects the length and calls processVideoSplit.
 * That method computes the cut points with getIntervals and starts one Mp4Composer per part, all
 * running at once. Each composer writes its percent into its own partsProgress slot, and
 * updateProgress averages the slots. At 100 it closes the sheet, fills the horizontal list from
 * filesList and plays the first part.
 */
package `in`.jalrera.photomerger.view.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.mp4compose.composer.Mp4Composer
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.adapter.StoryAdapter
import `in`.jalrera.photomerger.pojo.StoryDetail
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import `in`.jalrera.photomerger.util.StoryClickListener
import java.io.File
import java.util.concurrent.TimeUnit

class SplitVideoFragment : Fragment(), StoryClickListener {

    /**
     * Frame inside the processing sheet where refreshAd places each loaded native ad view.
     */
    var ad_frame: FrameLayout? = null
    /**
     * Last native ad shown; refreshAd destroys it before a newer one takes its place.
     */
    private var currentNativeAd: UnifiedNativeAd? = null
    /**
     * Content of progressDialog, inflated with no parent because the sheet becomes its parent; it
     * holds ad_frame and progressBar.
     */
    var videoProcessingView: View? = null
    var progressBar: ProgressBar? = null
    /**
     * Assigned only in onViewCreated when an activity is present; processVideoSplit shows it and
     * updateProgress dismisses it.
     */
    lateinit var progressDialog: BottomSheetDialog
    /**
     * One StoryDetail per output part in part order; the share button, the list and the first
     * playback all read it.
     */
    var filesList = ArrayList<StoryDetail>()
    /**
     * Percent per part, where slot i belongs to filesList[i]; a split grows both lists together,
     * one entry per part.
     */
    var partsProgress = ArrayList<Int>()
    private var mediaController: MediaController? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_split_video, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            videoProcessingView =
                LayoutInflater.from(context).inflate(R.layout.split_video_processing_layout, null, false)
            ad_frame = videoProcessingView?.findViewById(R.id.ad_frame)
            progressBar = videoProcessingView?.findViewById(R.id.progressBar)
            if (activity != null) {
                val activity = requireActivity()
                progressDialog = BottomSheetDialog(
                    activity,
                    android.R.style.Theme_Material_Light_NoActionBar_Fullscreen
                )
                videoProcessingView?.let {
                    progressDialog.setContentView(it)
                }

                // Neither back nor an outside touch closes the sheet while parts are written;
                // updateProgress dismisses it once every part reaches 100.
                progressDialog.setCancelable(false)
                progressDialog.setCanceledOnTouchOutside(false)
                // With permission the picker opens at once for one video, and its result comes
                // back through onActivityResult. Without it, the two storage permissions are
                // requested with request code 25 and the picker is not started on this path.
                if (Interface.checkStoragePermission(activity)) {
                    ImagePicker.create(this).folderMode(true)
                        .toolbarFolderTitle("Folder")
                        .toolbarImageTitle("Tap to select")
                        .toolbarArrowColor(Color.BLACK)
                        .onlyVideo(true)
                        .single()
                        .limit(1)
                        .enableLog(false)
                        .start()
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        25
                    )
                }
            }

            // Each part is shared as a content URI of the app's file provider, built from its
            // stored path.
            requireView().findViewById<FloatingActionButton>(R.id.shareFab).setOnClickListener {
                // The list is empty until a split has started.
                if (filesList.isNotEmpty()) {
                    val videoIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    videoIntent.type = "video/mp4"
                    val uris: ArrayList<Uri> = arrayListOf()
                    filesList.forEach { part ->
                        uris.add(Interface.getFileUri(it.context, part.src))
                    }
                    videoIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    // The receiving app gets read access to every URI in the stream list.
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(videoIntent)
                } else {
                    Toast.makeText(it.context, "Splitted Video List Empty!", Toast.LENGTH_SHORT)
                        .show()
                }
            }


        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * A picked video leads to the length dialog; any result the picker does not handle makes the
     * fragment pop itself off the back stack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                val images = ImagePicker.getImages(data)
                // The picker was built with single() and limit(1), so only the first item is used.
                val selectedVideo = File(images[0].path)
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(false)
                val layout = layoutInflater.inflate(R.layout.input_layout, null)
                val durationEditText = layout.findViewById<EditText>(R.id.durationEditText)

                builder.setView(layout)
                // Null here only creates the button; its check is attached after show().
                builder.setPositiveButton("Process", null)
                // Cancelling the length leaves the fragment, since there is nothing to split.
                builder.setNegativeButton("Cancel") { d, _ ->
                    d.dismiss()
                    findNavController().popBackStack()

                }
                val dialog = builder.show()
                // An AlertDialog button closes the dialog after its listener: the check listens on the
                // button itself, so that a wrong length keeps the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val timeString = durationEditText.text.toString()
                    // The field must be non-empty and contain only digits, for a length above zero
                    // that fits a Long, before the split starts; otherwise the dialog shows an error.
                    if (timeString.isNotEmpty() && TextUtils.isDigitsOnly(timeString) && (timeString.toLongOrNull() ?: 0L) > 0L) {
                        durationEditText.error = null
                        dialog.dismiss()
                        // The seconds become milliseconds for the trim calls: "30" gives 30000.
                        processVideoSplit(selectedVideo, TimeUnit.SECONDS.toMillis(timeString.toLong()))
                    } else {
                        durationEditText.error = "Enter Valid Duration"
                    }
                }

            } else {
                findNavController().popBackStack()
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
        // The parent call runs even when handling threw, because the exception is caught above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The split runs only while the fragment has a context. For a 70000 ms video and a 30000 ms
     * length, the cut points are [0, 30000, 60000, 70000], giving three parts: 0–30000,
     * 30000–60000 and 60000–70000.
     */
    private fun processVideoSplit(selectedVideo: File, duration: Long) {
        context?.let {
            try {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(selectedVideo.path)

                // Missing duration metadata yields 0 and leads to the "Select Valid Video" toast;
                // a non-numeric value throws and is logged by the catch below.
                val time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong()
                    ?: 0L
                retriever.release()

                if (time != 0L) {
                    val list = getIntervals(
                        time,
                        duration,
                        intervals = ArrayList<Long>().also { list -> list.add(0L) })
                    // Progress and files from any earlier split are replaced before new parts are
                    // added.
                    partsProgress = ArrayList()
                    val folder =
                        Interface.createSplitVideoFolder(it, selectedVideo.nameWithoutExtension)
                    // The ad is requested before the sheet shows, so it appears inside the sheet
                    // once loaded.
                    refreshAd()
                    progressDialog.show()
                    // One timestamp names every part of this split, as "<timestamp>_1.mp4",
                    // "<timestamp>_2.mp4" and so on, with numbering from 1.
                    val timeStamp = System.currentTimeMillis()
                    filesList = ArrayList()
                    list.forEachIndexed { index, current ->
                        if (index != 0) {
                            // The slot exists before its composer starts, so an early progress
                            // callback finds index - 1 in range.
                            partsProgress.add(0)
                            val filePath = File(folder, "${timeStamp}_${index}.mp4")
                            filesList.add(Interface.getStoryDetail(filePath.path))
                            if (!filePath.exists()) {
                                filePath.createNewFile()
                            }
                            // Each part spans from the previous cut point to this one, and writes
                            // its progress into slot index - 1.
                            executeCutVideoCommand(
                                selectedVideo,
                                filePath,
                                list[index - 1],
                                current,
                                index - 1
                            )
                        }
                    }
                } else {
                    Toast.makeText(it.applicationContext, "Select Valid Video", Toast.LENGTH_LONG)
                        .show()
                }

            } catch (e: Exception) {
                Logcat.error(e)
            }
        }
    }

    /**
     * Appends cut points after the 0 the caller puts in, one per call, recursing until a point
     * reaches the video's end. For 60000 ms and 30000 ms: next is 30000 (added, recurse), then
     * 60000, which is not below the end, so it is added and the result is [0, 30000, 60000]. The
     * last point is clamped to videoDuration, so a short tail becomes its own shorter part.
     * Duration must be above zero, as the dialog check ensures, or the recursion never ends; depth
     * equals the number of parts.
     */
    private fun getIntervals(
        videoDuration: Long,
        duration: Long,
        current: Long = 0L,
        intervals: ArrayList<Long>
    ): ArrayList<Long> {
        val next = current + duration
        if (videoDuration <= next) intervals.add(videoDuration)
        else {
            intervals.add(next)
            getIntervals(videoDuration, duration, next, intervals)
        }

        return intervals
    }

    private fun executeCutVideoCommand(
        selectedVideo: File, filePath: File,
        startMs: Long,
        endMs: Long,
        index: Int
    ) {
        // The composer trims [startMs, endMs] of the source into filePath and reports through the
        // listener below.
        Mp4Composer(selectedVideo.path, filePath.path)
            .trim(startMs, endMs)
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    // The composer reports progress from 0.0 to 1.0; it is stored as 0–100 in this
                    // part's slot, rounded down so that only a finished part reads 100.
                    partsProgress[index] = (progress * 100).toInt()
                    updateProgress()
                }

                // Setting 100 here means the mean can reach 100 even if the last progress report
                // was below it.
                override fun onCompleted() {
                    Logcat.e(filePath.name, "Completed")
                    partsProgress[index] = 100
                    updateProgress()

                }

                // Only logs; the part's slot keeps its last value.
                override fun onCanceled() {
                    Logcat.e(filePath.name, "Canceled")
                }

                override fun onFailed(exception: Exception) {
                    // The composer reports from its own thread: the toast and the navigation go to
                    // the main thread.
                    activity?.runOnUiThread {
                        context?.let {
                            Toast.makeText(
                                it.applicationContext,
                                "Cannot Split this video!!",
                                Toast.LENGTH_LONG
                            ).show()
                            findNavController().popBackStack()
                        }
                    }
                    Logcat.e(filePath.name, exception)
                }
            })
            .start()
    }

    /**
     * The overall value is the integer mean of each part's percent. With parts at 100, 100 and 40
     * it shows 240 / 3 = 80. It reaches 100 only when every part is at 100. The parts report from
     * their own threads, so each sum is taken under the lock.
     */
    @Synchronized
    private fun updateProgress() {
        try {
            // Integer division: the slots hold 100, 100 and 41, whose sum is 241, give 80.
            val progress = (partsProgress.sum() / partsProgress.size)
            progressBar?.progress = progress
            if (progress == 100) {
                // The callbacks come from composer threads, so the list and the player are set up
                // on the main thread.
                activity?.runOnUiThread {
                    // The interstitial loads only while the sheet is still open, so a later call
                    // at 100 after dismissal loads no second ad.
                    if (progressDialog.isShowing) {
                        context?.let {
                            Interface.loadInterstitialAd(it)
                        }
                    }
                    progressDialog.dismiss()
                    val adapter = StoryAdapter(filesList, this)
                    val recyclerView =
                        requireView().findViewById<RecyclerView>(R.id.splittedPartRecyclerView)
                    recyclerView.layoutManager =
                        LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = adapter
                    adapter.notifyDataSetChanged()
                    // The first part starts playing as soon as the list appears.
                    playVideo(filesList[0].src)
                }

            }
            Logcat.e("Video Process", progress.toString())

        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    /**
     * Tapping a part in the list plays it in the same view.
     */
    override fun storyClicked(storyDetail: StoryDetail) {
        playVideo(storyDetail.src)
    }

    /**
     * Plays a stored part through its file-provider URI and attaches a new MediaController
     * anchored to the video view on each call.
     */
    private fun playVideo(src: String) {
        context?.let {
            try {
                val videoView = requireView().findViewById<VideoView>(R.id.videoView)
                val uri = Interface.getFileUri(it, src)
                videoView.setVideoURI(uri)

                mediaController = MediaController(it)
                mediaController?.setAnchorView(requireView().findViewById(R.id.videoView))
                requireView().findViewById<VideoView>(R.id.videoView)
                    .setMediaController(mediaController)
                requireView().findViewById<VideoView>(R.id.videoView).start()
            } catch (e: Exception) {
                Logcat.error(e)
            }
        }
    }

    /**
     * Loads one native ad with the nativeID unit and shows it in ad_frame of the processing sheet;
     * a load failure is only logged.
     */
    private fun refreshAd() {
        context?.let { context ->
            try {
                val builder =
                    AdLoader.Builder(context, getString(R.string.nativeID))
                builder.forUnifiedNativeAd { unifiedNativeAd ->
                    if (currentNativeAd != null) {
                        currentNativeAd?.destroy()
                        currentNativeAd = null
                    }
                    currentNativeAd = unifiedNativeAd
                    val adView = LayoutInflater.from(context)
                        .inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                    Interface.populateUnifiedNativeAdView(unifiedNativeAd, adView)
                    ad_frame?.removeAllViews()
                    ad_frame?.addView(adView)
                }

                // Video ads in the native slot start with sound.
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(false)
                    .build()

                val adOptions = NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build()

                builder.withNativeAdOptions(adOptions)

                val adLoader = builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        val error =
                            ("domain: ${adError.domain}, code: ${adError.code}, "
                                    + "message: ${adError.message}")
                        Logcat.e("Ad error", error)
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Logcat.e("Ad Loaded", "SuccessFully")
                    }
                }).build()
                adLoader.loadAd(AdRequest.Builder().build())
            } catch (e: Exception) {
                Logcat.error(e)
            }
        }
    }
}
