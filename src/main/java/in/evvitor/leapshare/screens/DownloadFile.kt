/*
 * Downloads url through HelperNet and writes the returned Uri into the shared Ref for later steps.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import android.net.Uri

import `in`.evvitor.leapshare.HelperNet

import kotlin.jvm.internal.Ref

fun downloadFile(
    downloadedFileUri: Ref.ObjectRef<Uri>,
    context: Context,
    url: String?,
    fileName: String,
    contentLength: Long,
    downloadOrUnzipProgress: Ref.FloatRef
) {
    // url!! throws when url is null; a callback value of 40 becomes progress 0.4.
    downloadedFileUri.element =
        HelperNet.downloadUsingHttp(context, url!!, fileName, contentLength) {
            downloadOrUnzipProgress.element = it.toFloat() / 100
        }
}
