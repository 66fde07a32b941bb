package `in`.evvitor.leapshare.threads

import android.content.Context
import android.net.Uri
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperMedia
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class UnZipFile(
    private val zippedFileUri: Uri,
    private val context: Context,
    val updateProgress: (Int) -> Unit,
    val onUnZipCompleted : (List<Uri>) -> Unit)
    : Runnable {
    private var progress = 0
    private val filesUri = mutableListOf(Uri.EMPTY)

    override fun run() {
        val fileSize = HelperMedia.getFileSizeFormFD(context, zippedFileUri)
        context.contentResolver.openInputStream(zippedFileUri)?.use {
            BufferedInputStream(it).use { bufIn ->
                ZipInputStream(bufIn).use { ziIn ->
                    var entry: ZipEntry? = ziIn.nextEntry
                    // Counts bytes across all entries and is never reset per entry, so progress
                    // covers the whole archive.
                    var bytesRead: Long = 0
                    while (entry != null) {
                        val fileName = entry.name
                        // Entries with absolute paths, drive-letter prefixes or ".." segments are
                        // skipped without creating a file.
                        if (!staysInsideTargetDir(fileName)) {
                            ziIn.closeEntry()
                            entry = ziIn.nextEntry
                            continue
                        }
                        val outPutFileUri = HelperApp.createFileInLeapDir(fileName, context)
                        // Entries whose output stream can't be opened are still registered, just left empty
                        context.contentResolver.openOutputStream(outPutFileUri!!)?.use {
                            BufferedOutputStream(it).use { bufOut ->
                                val buffer = ByteArray(1024 * 512)
                                var len: Int
                                while ((ziIn.read(buffer, 0, buffer.size)).also { len = it } != -1) {
                                    bufOut.write(buffer, 0, len)
                                    bytesRead += len.toLong()
                                    // Throttles progress callbacks so they don't fire on every
                                    // buffer.
                                    if (Helper.hasIntervalPassed()){
                                        // The product is computed in Long before dividing. For
                                        // example, 50 MB read against a 200 MB fileSize gives 25.
                                        progress = (100 * bytesRead / fileSize).toInt()
                                        updateProgress(progress)
                                    }
                                }
                            }
                        }
                        HelperApp.updateFileInLeapDir(fileName, outPutFileUri, 0 , context)
                        ziIn.closeEntry()
                        filesUri.add(outPutFileUri)
                        entry = ziIn.nextEntry
                    }

                }
            }
        }
        // Completion is reported even when the zip's input stream couldn't be opened.
        progress = 100
        updateProgress(progress)
        onUnZipCompleted(filesUri)
    }

    /**
     * Backslashes count as separators, so "a\..\b" is rejected. For example, "../x" and "C:/x"
     * return false, and "dir/x" returns true.
     */
    private fun staysInsideTargetDir(name: String): Boolean {
        val normalized = name.replace('\\', '/')
        if (normalized.startsWith("/") || (normalized.length > 1 && normalized[1] == ':')) {
            return false
        }
        return normalized.split('/').none { it == ".." }
    }
}
