/*
 * Adapts WebView's download callback to the app's receive flow: the listener keeps the screen's
 * Compose state, coroutine scope and context, and hands them with every download argument to
 * ReceiveScreen.WebView.downloadStart.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import android.net.Uri
import android.webkit.DownloadListener

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Parameters are forwarded in their declared order, so new state for downloadStart belongs here in
 * the matching position.
 */
class WebViewDownloadListener(
    private val progressHeading: MutableState<String>,
    private val progressSubHeading: MutableState<String>,
    private val showDialogOpenOrMove: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val showDialogFailedDownload: MutableState<Boolean>,
    private val downloadedFilesUri: MutableState<List<Uri>>,
    private val progressBarVisibility: MutableState<Boolean>,
    private val downloadProgress: MutableFloatState,
) : DownloadListener {
    /**
     * The nullable strings from WebView are passed on unchecked.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        ReceiveScreen.WebView.downloadStart(
            progressHeading, progressSubHeading, showDialogOpenOrMove,
            scope, context, showDialogFailedDownload, downloadedFilesUri,
            progressBarVisibility, downloadProgress,
            url, userAgent, contentDisposition, mimeType, contentLength
        )
    }
}
