/*
 * Callback contract for an object that handles a back press itself.
 */
package `in`.jalrera.photomerger.util

interface OnBackPressedListener {
    fun onBackPressed()
}
