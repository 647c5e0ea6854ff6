/*
 * Lets the user build a collage from picked photos and save it. When the view is created, the
 * image selector is opened with 15. The picker result arrives in onActivityResult, where each file
 * is decoded at a size scaled to the photo count, and the whole list goes to collageView. A result
 * the picker doesn't handle pops this screen off the back stack. The save button renders
 * collageView to a bitmap and writes it as a PNG into the default folder, but only while storage
 * permission is held.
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
import kotlinx.android.synthetic.main.fragment_collage.*
import java.io.File
import kotlin.math.sqrt

class CollageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Runs each time the view is created, so the selector opens again whenever this
            // screen's view is rebuilt.
            Interface.openImageSelector(this, 15)
            savePhoto.setOnClickListener {
                activity?.let {
                    try {
                        // Without permission the click only asks for it and nothing is saved, so
                        // the user has to press again after granting.
                        if (Interface.checkStoragePermission(it))
                            try {
                                val bmp = Interface.getBitmapFromView(it, collageView)
                                val imageFile = File(Interface.getDefaultFolder(it), "${Interface.getDetailedDate()}.png")
                                Interface.writeBitmap(imageFile, bmp, Bitmap.CompressFormat.PNG, 100)
                                Toast.makeText(it, "File Saved in ${imageFile.path}", Toast.LENGTH_LONG).show()
                                Logcat.e("File Path", imageFile.path)
                            } catch (e: Exception) {
                                Logcat.error(e)
                            }
                        else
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
            if(ImagePicker.shouldHandle(requestCode,resultCode,data)){
                val images = ImagePicker.getImages(data)
                val list = arrayListOf<Bitmap>()
                // Decodes each picked file in selection order, then passes the whole list to the
                // collage at once. Each photo only fills one cell, so it is scaled down to keep all
                // of them together near one screen of pixels.
                val screen = resources.displayMetrics
                images.forEach {
                    Logcat.e("Path",it.path)
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(it.path, options)
                    // The sample size is the square root of (photo pixels × photo count ÷ screen
                    // pixels). Example: a 4000×3000 photo among 4 on a 1080×2340 screen gives
                    // sqrt(48,000,000 ÷ 2,527,200) ≈ 4.36, truncated to 4, so it decodes at
                    // 1000×750. A photo that is already small enough gives 0, which the decoder
                    // treats as 1. The decoder rounds values that are not powers of two down to
                    // one.
                    options.inSampleSize = sqrt(options.outWidth.toDouble() * options.outHeight * images.size / (screen.widthPixels * screen.heightPixels)).toInt()
                    options.inJustDecodeBounds = false
                    val bitmap = BitmapFactory.decodeFile(it.path, options)
                    list.add(bitmap)
                }
                collageView.createCollageBitmaps(list)
            }else{
                // Any result the picker doesn't claim, such as a cancel, leaves this screen.
                findNavController().popBackStack()
            }

        }catch (e:Exception){
            Logcat.error(e)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
