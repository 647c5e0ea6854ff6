/*
 * Unit checks of small rules: the mm:ss length format, the dialog style chosen by SDK level, and
 * where Logcat.error sends an exception.
 */
package `in`.jalrera.photomerger

import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import `in`.jalrera.nearbyfriends.view.customViews.rate.Utils
import `in`.jalrera.photomerger.util.Interface
import `in`.jalrera.photomerger.util.Logcat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun videoLengthsShowAsMinutesAndSeconds() {
        // 75,000 ms is 1 whole minute, and 75 % 60 = 15 seconds.
        assertEquals("01:15", Interface.storyTimeFormat(75_000))
    }

    @Test
    fun dialogBuilderTakesTheCustomStyleOnLollipopOnly() {
        fun theme() = (Utils.getDialogBuilder(RuntimeEnvironment.getApplication()).context as ContextThemeWrapper).themeResId
        assertNotEquals(R.style.CustomLollipopDialogStyle, theme())
        val sdk = Build.VERSION.SDK_INT
        // Robolectric lets the static SDK_INT be overwritten for the check. The finally restores
        // the runner's value, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
        try {
            assertEquals(R.style.CustomLollipopDialogStyle, theme())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun errorsGoToTheLogAndToTheCrashReports() {
        val error = IllegalStateException("broken")
        Logcat.error(error)
        // Filtering by identity drops log lines from anything else that ran. Logcat.error is
        // expected to log this throwable twice at error level: once under the calling class's name
        // with the calling method's name as message, and once under the crash-report tag.
        val logged = ShadowLog.getLogs().filter { it.throwable === error }
        assertEquals(listOf(Log.ERROR, Log.ERROR), logged.map { it.type })
        assertEquals(listOf(javaClass.name, "FirebaseCrashlytics"), logged.map { it.tag })
        assertEquals("errorsGoToTheLogAndToTheCrashReports", logged[0].msg)
    }
}
