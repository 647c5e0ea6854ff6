/*
 * Editor screen that opens the picker for one photo as soon as its view exists, shows the picked
 * photo, and saves what the image view draws as a PNG in the default folder. The picker's answer
 * arrives in onActivityResult, and any result the picker does not claim pops back to the previous
 * screen. Saving needs storage permission: without it, a tap only asks for permission, and the
 * user must tap again after granting. Every failure is logged and swallowed, so the screen stays
 * open.
 */
package `in`.jalrera.photomerger.view.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.esafirm.imagepicker.features.ImagePicker
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import kotlinx.android.synthetic.main.fragment_photo_editor.*
import java.io.File

class PhotoEditorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // This runs each time the view is created, so a recreated view opens the picker again.
            Interface.openImageSelector(this, 1)
            savePhoto.setOnClickListener {
                activity?.let {
                    try {
                        if (Interface.checkStoragePermission(it)) {
                            // The file gets the view's size rather than the photo's, which is why
                            // the editor test looks for the photo inside a centred square.
                            val bmp = Interface.getBitmapFromView(it, imageView)
                            val imageFile = File(Interface.getDefaultFolder(it), "${Interface.getDetailedDate()}.png")
                            Interface.writeBitmap(imageFile, bmp, Bitmap.CompressFormat.PNG, 100)
                            Toast.makeText(it, "File Saved in ${imageFile.path}", Toast.LENGTH_LONG).show()
                        } else
                            Interface.requestPermission(it)
                    } catch (e: Exception) {
                        Logcat.error(e)
                    }
                }
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                // Only the first picked image is used. decodeFile returns null for an unreadable
                // file, and that clears the view.
                imageView.setImageBitmap(BitmapFactory.decodeFile(ImagePicker.getImages(data)[0].path))
            } else {
                // Any result the picker does not claim, a cancel included, leaves this screen.
                findNavController().popBackStack()
            }
        } catch (e: Exception) {
            Logcat.error(e)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
