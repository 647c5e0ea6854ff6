/*
 * Blends two picked photos into one image and saves it. When the view is created, the seek bar
 * listener is registered and the selector is opened with 2. onActivityResult decodes the first two
 * returned files into bmp1 and bmp2 and shows merge at the current seek bar progress. Each later
 * progress change builds a fresh blended bitmap for imageView. The save button is wired only
 * inside onActivityResult; it renders imageView to a PNG in the default folder while storage
 * permission is held.
 */
package `in`.jalrera.photomerger.view.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.esafirm.imagepicker.features.ImagePicker
import `in`.jalrera.photomerger.R
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import kotlinx.android.synthetic.main.fragment_photo_merger.*
import java.io.File

class PhotoMergerFragment : Fragment(),SeekBar.OnSeekBarChangeListener {

    /**
     * Both stay null until the picker returns two images. Until then merge gives null, so moving
     * the seek bar just clears imageView.
     */
    var bmp1:Bitmap?=null
    var bmp2:Bitmap?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_merger, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)
            seekBar.setOnSeekBarChangeListener(this)
            Interface.openImageSelector(this,2)
        } catch (e: Exception) {
            Logcat.error(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if(ImagePicker.shouldHandle(requestCode,resultCode,data)) {
                val images = ImagePicker.getImages(data)
                // A single photo can't be merged: the screen is left as on a cancel.
                if (images.size < 2) {
                    Toast.makeText(requireContext(), "Select Two Images", Toast.LENGTH_LONG).show()
                    findNavController().popBackStack()
                    return
                }
                // Decoded at full resolution, with no sampling.
                bmp1 = BitmapFactory.decodeFile(images[0].path)
                bmp2 = BitmapFactory.decodeFile(images[1].path)
                imageView?.let {
                    it.setImageBitmap(seekBar?.let { merge(it.progress) })
                }
            }else{
                findNavController().popBackStack()
            }
            // Attached on every picker result, including one that has just popped the screen, and
            // never before the first result arrives.
            savePhoto.setOnClickListener {
                activity?.let {
                    try {
                        if (Interface.checkStoragePermission(it))
                            try {
                                val bmp = Interface.getBitmapFromView(it, imageView)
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
        }catch (e:Exception){
            Logcat.error(e)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Draws the second image over the first one with the given alpha
    private fun merge(alpha:Int): Bitmap? {
        var bmOverlay:Bitmap? = null
        if(bmp1!=null && bmp2!=null){
            // The canvas takes the larger width and the larger height, and both images are drawn
            // at the top-left corner. Example: 4000×3000 and 3000×4000 give a 4000×4000 canvas,
            // and the corners neither image covers stay black. RGB_565 keeps no alpha channel in
            // the output.
            bmOverlay = Bitmap.createBitmap(
                checkMaxValue(bmp1!!.width, bmp2!!.width),
                checkMaxValue(bmp1!!.height, bmp2!!.height), Bitmap.Config.RGB_565)
            val canvas = Canvas(bmOverlay)
            canvas.drawBitmap(bmp1!!, 0f, 0f, null)
            val paint = Paint()
            // Progress is used directly as the paint alpha: 0 hides the second image and 255 draws
            // it fully opaque.
            paint.alpha = alpha
            canvas.drawBitmap(bmp2!!, 0f, 0f, paint)
        }
        return bmOverlay
    }

    /**
     * Also fires for programmatic progress changes, and each call allocates a new bitmap at full
     * size.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        imageView?.let {
            it.setImageBitmap(merge(progress))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Returns the larger value; on a tie both arguments are equal, so either is correct.
     */
    private fun checkMaxValue(val1:Int,val2:Int):Int{
        return if(val1>val2)
            val1
        else
            val2
    }


}
