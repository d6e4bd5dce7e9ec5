/*
 * Writes debug and error lines to the Android log under the tag TLog, only while
 * MainActivity.firebaseConfig holds is_debugger set to true, and prefixes each line with the
 * calling file, line and method.
 */
package com.dratato.ropureflix

import android.annotation.SuppressLint
import android.util.Log

object AdLogger {
    fun log(message: String?) {
        if (!isDebugEnabled) return
        Log.d("TLog", buildLogMessage(message!!))
    }

    fun logError(message: String, throwable: Throwable) {
        if (!isDebugEnabled) return
        Log.e("TLog", buildLogMessage(message + throwable))
    }

    private val isDebugEnabled: Boolean
        get() {
            if (MainActivity.firebaseConfig == null) return false
            return MainActivity.firebaseConfig!!["is_debugger"] != null && MainActivity.firebaseConfig!!["is_debugger"] as Boolean
        }

    @Synchronized
    @SuppressLint("DefaultLocale")
    private fun buildLogMessage(message: String): String {
        // Frame 0 is this method and frame 1 is log or logError, so index 2 is the code that
        // called the logger.
        val element = Throwable().fillInStackTrace().stackTrace[2]
        val fileSimpleName = element.fileName
        val line = element.lineNumber
        val method = element.methodName
        return String.format("[%s,%d,%s] %s", fileSimpleName, line, method, message)
    }
}
