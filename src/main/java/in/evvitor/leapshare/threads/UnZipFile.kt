/*
 * Extracts a zip archive from a content URI into the Leap Share drive, rebuilding each entry's
 * folder path, and reports progress and the created URIs through the two callbacks. run() walks
 * the entries in order, filters unsafe names with staysInsideTargetDir, and creates and fills one
 * output per file entry. It then reports 100 and the URI list, even when the archive can't be
 * opened.
 */
package `in`.evvitor.leapshare.threads

import android.content.Context
import android.net.Uri
import `in`.evvitor.leapshare.BUFFER_SIZE
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperMedia
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.apache.commons.io.input.CountingInputStream

class UnZipFile(
    private val zippedFileUri: Uri,
    private val context: Context,
    val updateProgress: (Int) -> Unit,
    val onUnZipCompleted : (List<Uri>) -> Unit)
    : Runnable {
    private var progress = 0
    private val filesUri = mutableListOf<Uri>()

    override fun run() {
        // This is the size of the compressed archive, so progress compares archive bytes read, not
        // extracted bytes.
        val fileSize = HelperMedia.getFileSizeFromFD(context, zippedFileUri)
        context.contentResolver.openInputStream(zippedFileUri)?.use {
            // Counts the archive's bytes across all entries, so progress covers the whole archive.
            val countingIn = CountingInputStream(it)
            BufferedInputStream(countingIn).use { bufIn ->
                ZipInputStream(bufIn).use { zipIn ->
                    var entry: ZipEntry? = zipIn.nextEntry
                    while (entry != null) {
                        // Only the last path segment names the file, so "docs/a.txt" gives
                        // "a.txt".
                        val fileName = entry.name.substringAfterLast('/')
                        // Entries with absolute paths, drive-letter prefixes or ".." segments, and
                        // folder entries, are skipped without creating a file.
                        if (!staysInsideTargetDir(entry.name) || entry.isDirectory) {
                            zipIn.closeEntry()
                            entry = zipIn.nextEntry
                            continue
                        }
                        // "docs/a.txt" goes to Leap Share Drive/docs
                        val folder = entry.name.substringBeforeLast('/', "").split('/')
                            .filter { it.isNotEmpty() && it != "." }.joinToString("") { "/$it" }
                        val outPutFileUri = HelperApp.createFileInLeapDir(fileName, context, folder)
                        // Entries whose output stream can't be opened are still registered, just left empty
                        context.contentResolver.openOutputStream(outPutFileUri!!)?.use {
                            BufferedOutputStream(it).use { bufOut ->
                                val buffer = ByteArray(BUFFER_SIZE)
                                var len: Int
                                while ((zipIn.read(buffer, 0, buffer.size)).also { len = it } != -1) {
                                    bufOut.write(buffer, 0, len)
                                    // Throttles progress callbacks so they don't fire on every
                                    // buffer; with no known size there is nothing to divide by.
                                    if (Helper.hasIntervalPassed() && fileSize > 0){
                                        // The buffered stream pulls bytes ahead through the
                                        // counter, so the count can run slightly past what has
                                        // been inflated; for example, 50,000 of 200,000 archive
                                        // bytes read gives 25.
                                        progress = (100 * countingIn.byteCount / fileSize).toInt()
                                        updateProgress(progress)
                                    }
                                }
                            }
                        }
                        HelperApp.updateFileInLeapDir(fileName, outPutFileUri, 0 , context)
                        // closeEntry skips any unread remainder of the entry, so nextEntry starts
                        // at the following header.
                        zipIn.closeEntry()
                        filesUri.add(outPutFileUri)
                        entry = zipIn.nextEntry
                    }

                }
            }
        }
        progress = 100
        updateProgress(progress)
        // The list holds URIs only for extracted file entries, in archive order; skipped entries
        // are absent.
        onUnZipCompleted(filesUri)
    }

    /**
     * Backslashes are turned into slashes first. Names starting with '/', names with ':' as the
     * second character ("C:x"), and names containing a ".." segment are rejected, so "a\..\b"
     * fails while "a/..b" passes.
     */
    private fun staysInsideTargetDir(name: String): Boolean {
        val normalized = name.replace('\\', '/')
        if (normalized.startsWith("/") || (normalized.length > 1 && normalized[1] == ':')) {
            return false
        }
        return normalized.split('/').none { it == ".." }
    }
}
