/*
 * Copies the shared download or unzip progress into a Compose float state every 200 ms on the main
 * thread. It stops once showProgress turns false.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun pollDownloadProgress(
    showProgress: MutableState<Boolean>,
    progress: MutableFloatState,
    downloadOrUnzipProgress: Ref.FloatRef,
) {
    if (!showProgress.value) return

    delay(200)
    while (true) {
        withContext(Dispatchers.Main) {
            progress.floatValue = downloadOrUnzipProgress.element
        }

        // The check comes after the copy, so the last progress value still reaches the UI before
        // the loop exits.
        if (!showProgress.value) {
            break
        }
        delay(200)
    }
}
