/*
 * Maps server receive callbacks onto Compose state for a progress display: headings switch between
 * downloading and checking phases, percent callbacks become a 0..1 fraction, and the end of a
 * download raises the open-or-move dialog flag.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import `in`.evvitor.leapshare.server.ReceiverListener

class ProgressReceiverListener(
    private val progressHeading: MutableState<String>,
    private val progressSubHeading: MutableState<String>,
    private val progress: MutableFloatState,
    private val showDialogOpenOrMove: MutableState<Boolean>
) : ReceiverListener {
    override fun fileDownloadingStarted() {
        progressHeading.value = "Downloading"
        progressSubHeading.value = ""
    }

    override fun downloadProgress(percent: Int) {
        // For example, 75 percent becomes 0.75.
        progress.floatValue = percent.toFloat() / 100
    }

    override fun fileCopying(fileName: String) {
        progressHeading.value = "Checking"
        progressSubHeading.value = fileName
    }

    override fun fileCopyProgress(percent: Int) {
        progress.floatValue = percent.toFloat() / 100
    }

    override fun responseFailed() {
        // Failure and end both set progress to 1.1f, above the 0..1 range that percent updates
        // produce; only the end also shows the dialog.
        progress.floatValue = 1.1f
    }

    override fun fileDownloadingEnded() {
        progress.floatValue = 1.1f
        showDialogOpenOrMove.value = true
    }
}
