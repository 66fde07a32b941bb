/*
 * Runs a download and then decides what the user gets. downloadFile is handed the fileUri ref on
 * the IO dispatcher, and the name check reads whatever Uri it leaves there. The
 * downloadOrUnzipProgress ref is shared with pollDownloadProgress, which reads it on the main
 * thread. The download ends either with one Uri in downloadedFilesUri or with the results of
 * unzipDownloadedFile. Every ending, including a thrown exception, hides the progress and raises
 * exactly one of the two dialog flags on the main thread.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import `in`.evvitor.leapshare.HelperMedia
import `in`.evvitor.leapshare.log

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadAndOpen(
    context: Context,
    downloadedFilesUri: MutableState<List<Uri>>,
    url: String?,
    fileName: String,
    contentLength: Long,
    downloadOrUnzipProgress: Ref.FloatRef,
    progressHeading: MutableState<String>,
    progressSubHeading: MutableState<String>,
    showProgress: MutableState<Boolean>,
    showDialogOpenOrMove: MutableState<Boolean>,
    showDialogFailedDownload: MutableState<Boolean>,
) {
    try {
        // The ref starts as Uri.EMPTY so that its element is non-null before downloadFile runs.
        val fileUri = Ref.ObjectRef<Uri>().apply { element = Uri.EMPTY }

        withContext(Dispatchers.IO) {
            downloadFile(
                fileUri,
                context,
                url,
                fileName,
                contentLength,
                downloadOrUnzipProgress
            )
        }

        // A downloaded LeapShare zip bundle gets unpacked; any other file is kept as is
        val lowercaseFileName = HelperMedia.fileName(context, fileUri.element).lowercase()
        // Both substrings may appear anywhere and in any order, so "LeapShare_photos.ZIP" matches
        // but "photos.zip" does not.
        if (lowercaseFileName.contains("leapshare") && lowercaseFileName.contains("zip")) {
            withContext(Dispatchers.Main) {
                showCheckingFiles(progressHeading, progressSubHeading)
            }
            withContext(Dispatchers.IO) {
                unzipDownloadedFile(
                    fileUri,
                    context,
                    downloadOrUnzipProgress,
                    downloadedFilesUri
                )
            }
        } else {
            // A plain file becomes a one-entry list.
            downloadedFilesUri.value = listOf(fileUri.element)
        }

        withContext(Dispatchers.Main) {
            // Turning showProgress off also ends the pollDownloadProgress loop.
            showProgress.value = false
            showDialogOpenOrMove.value = true
        }

    } catch (e: Exception) {
        log(e, "download_using_http")

        withContext(Dispatchers.Main) {
            showProgress.value = false
            showDialogFailedDownload.value = true
        }
    }
}
