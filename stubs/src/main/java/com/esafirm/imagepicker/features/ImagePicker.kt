// Stand-in for the ImagePicker library (not served by any registry here): a small working
// replacement that asks the system's picker (ACTION_GET_CONTENT) and reads back the picked files.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image

class ImagePicker private constructor(private val fragment: Fragment) {
    private var limit = 1
    private var onlyVideo = false

    // The system's picker has no folder view, toolbar or log of its own: these options change nothing.
    fun folderMode(folderMode: Boolean) = this
    fun toolbarFolderTitle(title: String) = this
    fun toolbarImageTitle(title: String) = this
    fun toolbarArrowColor(color: Int) = this
    fun enableLog(enable: Boolean) = this

    fun onlyVideo(onlyVideo: Boolean) = apply { this.onlyVideo = onlyVideo }
    fun single() = apply { limit = 1 }
    fun limit(limit: Int) = apply { this.limit = limit }

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (onlyVideo) "video/*" else "image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1)
        fragment.startActivityForResult(intent, RC_IMAGE_PICKER)
    }

    companion object {
        const val RC_IMAGE_PICKER = 553

        @JvmStatic
        fun create(fragment: Fragment) = ImagePicker(fragment)

        @JvmStatic
        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

        /** The picked files in pick order: the clip data of several, else the single data URI. */
        @JvmStatic
        fun getImages(data: Intent?): List<Image> {
            val clip = data?.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            else listOfNotNull(data?.data)
            // Each path is taken from the URI's path part, so a content URI gives no storage path,
            // unlike ImagePicker, which returns file paths.
            return uris.map { Image(it.path ?: "") }
        }
    }
}
