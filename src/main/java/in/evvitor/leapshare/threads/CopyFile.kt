/*
 * Copies a content URI's bytes into a newly created file in the app's internal LeapShare folder,
 * and runs as a Runnable on a worker thread. The factory opens both streams and hands them over,
 * then run() drives HelperFiles.copyFile and publishes a percentage that another thread can poll.
 */
package `in`.evvitor.leapshare.threads

import android.content.Context
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperFiles
import `in`.evvitor.leapshare.log
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files

class CopyFile(
    private val inputStream: InputStream,
    private val outputStream: OutputStream,
    private val fileSize: Long
) : Runnable {
    /**
     * Volatile so a polling thread sees each update; 100 means the copy finished and -100 means it
     * threw.
     */
    @Volatile var progress: Int = 0
        private set

    override fun run() {
        try {
            // The callback's percentage becomes the readable progress.
            HelperFiles.copyFile(inputStream, outputStream, fileSize) { percentage ->
                progress = percentage
            }
            progress = 100
        } catch (e: Exception) {
            progress = -100
            e.log("CopyFile Thread run")
        }
    }

    companion object {
        /**
         * Returns null when the target file can't be created, when the resolver gives no input
         * stream, or when opening either stream throws.
         */
        fun copyFileUsingFileData(fileData: FileData, context: Context): CopyFile? {
            val file =
                HelperApp.createFileInInternalLeapShareDir(fileData.name, context) ?: return null
            return try {
                CopyFile(
                    context.contentResolver.openInputStream(
                        fileData.uri
                    ) ?: return null,
                    Files.newOutputStream(file.toPath()),
                    fileData.size
                )
            } catch (e: Exception) {
                e.log("copy_file_using_fileData")
                null
            }
        }
    }
}
