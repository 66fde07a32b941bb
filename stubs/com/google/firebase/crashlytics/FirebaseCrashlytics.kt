// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The real SDK needs the
// Crashlytics Gradle plugin's build id and an initialised FirebaseApp, neither of which exists in this
// Maven/Robolectric build, and there is no crash-reporting server here. Only the members the app calls;
// reports go to the device log.
package com.google.firebase.crashlytics

import android.util.Log

/**
 * Log messages are written to logcat at debug level instead of being kept for the next crash
 * report, as the SDK does.
 */
class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded exception", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
