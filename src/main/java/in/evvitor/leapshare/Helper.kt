/*
 * Small helpers share one object: a time throttle, uris read from an incoming intent, free space
 * on the data partition, a link opener and FileData built from uris. Top-level functions send
 * exceptions to Crashlytics behind a compile-time switch.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.google.firebase.crashlytics.FirebaseCrashlytics

object Helper {

    /**
     * All callers share this value because Helper is a single object; starting at 0 makes the
     * first check return true.
     */
    private var lastCheckedTime: Long = 0

    /**
     * Returns true at most once per interval of milliseconds. With last=1000, a check at 1040
     * gives false, and a check at 1051 gives true and sets last to 1051.
     */
    fun hasIntervalPassed(interval: Int = 50) : Boolean{
        if (System.currentTimeMillis() - lastCheckedTime > interval){
            lastCheckedTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    fun getContentUrisFromIntent(intent: Intent?): List<Uri> {
        intent ?: return emptyList()

        val clipData = intent.clipData
        // Clip data takes precedence over intent.data and gives one uri per item, in order.
        if (clipData != null) {
            return if (clipData.itemCount == 1) {
                listOf(clipData.getItemAt(0).uri)
            } else {
                List(clipData.itemCount) { clipData.getItemAt(it).uri }
            }
        }
        return listOfNotNull(intent.data)
    }

    fun getAvailableFreeSpace() : Long{
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        // Counts bytes free for the app, e.g. 1,000 blocks × 4,096 bytes = 4,096,000.
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    fun openLink(context: Context, uri: String) {
        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.data = Uri.parse(uri)
        context.startActivity(viewIntent, null)
    }

    /** The picked files as FileData (name, size, type); uris that can't be read are left out. */
    fun getFileTypes(context: Context, uris: List<Uri>): MutableList<FileData> =
        uris.mapNotNull { HelperApp.newFileData(context, it) }.toMutableList()



}

/**
 * When false, Exception.log sends nothing.
 */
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

/**
 * 512 × 1024 = 524,288 bytes.
 */
const val BUFFER_SIZE = 512 * 1024

/**
 * Passes the tag as the Crashlytics message, which is logged before the exception is recorded.
 */
@JvmName("logWithTag") // same JVM signature as Exception.log otherwise
fun log(exp: Exception, tag: String) = exp.log(tag)
