package `in`.evvitor.leapshare

import com.google.firebase.crashlytics.FirebaseCrashlytics

const val LOG_TO_FIREBASE = true

/**
 * Sends the message, then the exception, to Crashlytics when LOG_TO_FIREBASE is set.
 */
fun Exception.log(logMsg: String) {
    if (LOG_TO_FIREBASE) {
        FirebaseCrashlytics.getInstance().log(logMsg)
        FirebaseCrashlytics.getInstance().recordException(this)
    }
    return
}

const val BUFFER_SIZE = 512 * 1024
