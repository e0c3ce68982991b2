package logging

import android.util.Log

/** The app's one logger. */
object AppLogger {
    private const val TAG = "CallAssistant"

    fun log(message: String) = i(TAG, message)

    fun log(tag: String, message: String) = i(tag, message)

    fun info(message: String) = i(TAG, message)

    fun warn(tag: String, message: String) = w(tag, message)

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
