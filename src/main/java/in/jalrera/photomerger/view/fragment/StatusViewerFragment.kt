/*
 * Shows one story, either as a decoded image or as a video that starts playing, with delete,
 * download and share buttons. onViewCreated reads the StoryDetail from the navigation arguments.
 * It shows delete or download depending on whether the file's path lies inside the status folder,
 * and the image or video view depending on isImage. All three buttons share onClick, which
 * branches on the clicked view's id. onPause and onResume pause and resume the video, and
 * mediaController being set marks that a video was loaded.
 */
package `in`.jalrera.photomerger.view.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import androidx.fragment.app.Fragment

import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.pojo.StoryDetail
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat

import java.io.File

class StatusViewerFragment : Fragment(), View.OnClickListener {

    /**
     * Null until onViewCreated reads the arguments; while it stays null, onClick ignores taps.
     */
    var storyDetails: StoryDetail? = null
    /**
     * Assigned only for video stories, so onResume can tell whether the VideoView is in use.
     */
    var mediaController: MediaController? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_status_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            //value from arguments
            arguments?.let {
                storyDetails = StatusViewerFragmentArgs.fromBundle(it).inputData
            }

            storyDetails?.apply {
                context?.let {

                    // A path containing the status folder's path counts as already saved, so only
                    // delete is offered. For example, with folder /x/Status and src
                    // /x/Status/a.jpg, delete shows and download hides; any other src shows
                    // download.
                    if (src.contains(Interface.getWhatsAppStatusFolder(it).path)) {
                        requireView().findViewById<ImageView>(R.id.deleteButton).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.downloadButton).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.deleteButton).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.downloadButton).visibility =
                            View.VISIBLE
                    }

                    if (isImage) {
                        requireView().findViewById<ImageView>(R.id.imageView).visibility =
                            View.VISIBLE
                        requireView().findViewById<VideoView>(R.id.videoView).visibility =
                            View.GONE
                        // decodeFile returns null for a file it cannot decode, which leaves the
                        // image blank.
                        requireView().findViewById<ImageView>(R.id.imageView)
                            .setImageBitmap(BitmapFactory.decodeFile(src))
                    } else {
                        requireView().findViewById<ImageView>(R.id.imageView).visibility =
                            View.GONE
                        requireView().findViewById<VideoView>(R.id.videoView).visibility =
                            View.VISIBLE
                        // The video is given a URI from Interface.getFileUri, while images are
                        // decoded straight from the path.
                        requireView().findViewById<VideoView>(R.id.videoView)
                            .setVideoURI(Interface.getFileUri(it, src))
                        mediaController = MediaController(it)
                        // Anchoring to the VideoView places the controller's playback bar over the
                        // video.
                        mediaController?.setAnchorView(requireView().findViewById<VideoView>(R.id.videoView))

                        requireView().findViewById<VideoView>(R.id.videoView)
                            .setMediaController(mediaController)
                        // Playback starts as soon as the view is created, with no user tap.
                        requireView().findViewById<VideoView>(R.id.videoView).start()
                    }
                }
            }


            // Listeners are set even when no story was passed; onClick then does nothing.
            requireView().findViewById<ImageView>(R.id.deleteButton)
                ?.setOnClickListener(this)

            requireView().findViewById<ImageView>(R.id.downloadButton)
                ?.setOnClickListener(this)

            requireView().findViewById<ImageView>(R.id.shareButton)
                ?.setOnClickListener(this)

        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onPause() {
        try {
            // Pauses only when the video is both playing and pausable; for an image story
            // isPlaying is false, so nothing happens.
            if (requireView().findViewById<VideoView>(R.id.videoView)?.isPlaying == true && (requireView().findViewById<VideoView>(
                    R.id.videoView
                )?.canPause() == true)
            ) {
                requireView().findViewById<VideoView>(R.id.videoView)?.pause()
            }

            super.onPause()
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // For image stories mediaController stays null, so the hidden VideoView is left alone.
            if (mediaController != null)
                requireView().findViewById<VideoView>(R.id.videoView).resume()
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onClick(view: View?) {
        try {
            if (storyDetails != null) {
                // One File is built from src and shared by all three branches.
                val file = File(storyDetails!!.src)


                when (view?.id) {
                    R.id.downloadButton -> {
                        try {

                            if (!storyDetails?.src.isNullOrEmpty()) {
                                // Copies into the status folder under the same file name, with
                                // overwrite set so an existing copy is replaced. For example, src
                                // /a/b/x.mp4 becomes <status folder>/x.mp4.
                                file.copyTo(
                                    target = File(
                                        Interface.getWhatsAppStatusFolder(view!!.context),
                                        file.name
                                    ), true
                                )
                            }

                        } catch (e: Exception) {
                            Logcat.error(e)
                        }
                    }
                    R.id.deleteButton -> {

                        //show alert dialog for deleting file
                        try {
                            // Deleting waits for the user to press Yes, while No only dismisses
                            // the dialog; the screen stays open after the file is deleted.
                            AlertDialog.Builder(view!!.context)
                                .setMessage("Do u want to delete?")
                                .setNegativeButton("No") { dialogInterface, i ->
                                    dialogInterface.dismiss()
                                }.setPositiveButton("Yes") { dialogInterface, i ->
                                    try {
                                        file.delete()
                                        dialogInterface.dismiss()
                                    } catch (e: Exception) {
                                        Logcat.error(e)
                                    }
                                }.show()
                        } catch (e: Exception) {
                            Logcat.error(e)
                        }
                    }
                    R.id.shareButton -> {

                        try {
                            val intent = Intent(Intent.ACTION_SEND)
                            // The MIME type follows isImage, so the chooser lists apps that handle
                            // that kind of media.
                            intent.type = if (storyDetails?.isImage == true) {
                                "image/*"
                            } else {
                                "video/*"
                            }
                            // The stream is passed as a URI from Interface.getFileUri, the same
                            // helper used for video playback, rather than as a raw path.
                            intent.putExtra(
                                Intent.EXTRA_STREAM,
                                Interface.getFileUri(view!!.context, file.path)
                            )
                            // Wrapping the intent in a chooser always shows the app picker, titled
                            // with R.string.msg_share_image, even for videos.
                            startActivity(
                                Intent.createChooser(
                                    intent,
                                    getString(R.string.msg_share_image)
                                )
                            )

                        } catch (e: Exception) {
                            Logcat.error(e)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Logcat.error(e)
        }
    }


}
