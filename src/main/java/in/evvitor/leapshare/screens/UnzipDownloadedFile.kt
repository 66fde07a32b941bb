/*
 * Extracts the archive at downloadedFileUri through HelperApp, reporting progress as a 0..1
 * fraction, then publishes the extracted Uris and deletes the archive.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import `in`.evvitor.leapshare.HelperApp

import kotlin.jvm.internal.Ref

fun unzipDownloadedFile(
    downloadedFileUri: Ref.ObjectRef<Uri>,
    context: Context,
    downloadOrUnzipProgress: Ref.FloatRef,
    downloadedFilesUri: MutableState<List<Uri>>
) {
    // The Ref must already hold a Uri, such as one written by downloadFile.
    HelperApp.unzipFile(downloadedFileUri.element, context, {
        downloadOrUnzipProgress.element = it.toFloat() / 100
    }) {
        downloadedFilesUri.value = it
        // The downloaded archive is no longer needed once its contents are extracted
        context.contentResolver.delete(downloadedFileUri.element, null, null)
    }
}
