/*
 * Creates AlertDialog builders whose theme follows the running Android release, and applies a
 * custom style only on Lollipop and Lollipop MR1.
 */
package `in`.jalrera.nearbyfriends.view.customViews.rate

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import `in`.jalrera.photomerger.R

object Utils {


    private val underHoneyComb: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB

    private val isLollipop: Boolean
        get() = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1

    private val dialogTheme: Int
        get() = if (isLollipop) R.style.CustomLollipopDialogStyle else 0

    @JvmStatic
    fun getDialogBuilder(context: Context?): AlertDialog.Builder {
        // The two-argument constructor needs API 11, so older releases use the context-only one;
        // theme 0 keeps the context's default dialog theme.
        return if (underHoneyComb) {
            AlertDialog.Builder(context)
        } else {
            AlertDialog.Builder(context, dialogTheme)
        }
    }
}
