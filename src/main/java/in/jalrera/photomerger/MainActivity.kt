/*
 * Hosts the app's screens in one layout and passes every permission result down the whole fragment
 * tree, so a fragment nested inside the navigation host still learns whether storage was granted.
 */
package `in`.jalrera.photomerger

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /**
     * The fragments ask for storage through the activity, so the result comes here only: it is
     * handed on to every fragment on screen, child fragments included.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        fun handOn(fragments: List<Fragment>) {
            fragments.forEach {
                it.onRequestPermissionsResult(requestCode, permissions, grantResults)
                // Recursing into each child manager reaches fragments at any depth, not only those
                // at the top level.
                handOn(it.childFragmentManager.fragments)
            }
        }
        handOn(supportFragmentManager.fragments)
    }
}
