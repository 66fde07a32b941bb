/*
 * Fills in each FileData's size from its file descriptor on a worker thread, and exposes
 * completion through isFinished.
 */
package `in`.evvitor.leapshare.threads

import android.content.Context
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.HelperMedia
import `in`.evvitor.leapshare.log

class UpdateFileDataSize(private val context: Context,
                         private val files : List<FileData>) :Runnable {
    private var percentDone = 0
    override fun run() {
        try {
            files.forEachIndexed { index, fileData ->
                fileData.size = HelperMedia.getFileSizeFromFD(context, fileData.uri)
                // This is an integer percent: with 3 files it goes 33, 66, 100. An exception
                // leaves it below 100, so isFinished stays false.
                percentDone = (index+1) * 100 / files.size
            }
            percentDone = 100
        }catch (e: Exception){
            e.log("failed to update file size using file size from fd")
        }
    }

    val isFinished: Boolean
        get() {
            return percentDone == 100
        }
}
