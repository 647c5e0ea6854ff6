/*
 * Wraps Android logging in one object. error(e) takes its tag and message from the exception's top
 * stack frame and, unless told otherwise, also records the exception with Firebase Crashlytics,
 * while info and the three-argument error log straight through to Log.
 */
package `in`.jalrera.photomerger.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object Logcat {
    fun error(e: Exception, notifyToCrashlytics: Boolean = true) {
        // If the exception has an empty stack trace, indexing frame 0 throws here.
        Log.e(e.stackTrace[0].className, e.stackTrace[0].methodName, e)
        if (notifyToCrashlytics) FirebaseCrashlytics.getInstance().recordException(e)
    }

    // No-op.
    fun e(title: String?, e: Exception) {
    }

    @JvmStatic
    fun info(title: String?, msg: String?) {
        // A null message is logged as the text "null".
        Log.i(title, msg.toString())
    }

    // No-op.
    fun e(title: String?, msg: String?) {
    }

    fun error(title: String?, msg: String?, e: Exception?) {
        Log.e(title, msg, e)
    }

    // No-op.
    fun e(title: String?, msg: String?, e: Exception) {
    }

    fun currentMethod(exception: Exception) {
        Log.i(exception.stackTrace[0].className, getDetailedMethodName(exception))
    }

    fun getDetailedMethodName(exception: Exception): String {
        return exception.stackTrace[0].methodName
    }
}
