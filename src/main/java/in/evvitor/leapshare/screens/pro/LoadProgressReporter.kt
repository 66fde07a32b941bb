/*
 * Reports loading progress for one folder entry to a callback.
 */
package `in`.evvitor.leapshare.screens.pro

import java.io.File
import kotlinx.coroutines.CoroutineScope

class LoadProgressReporter(
    val updateLoadProgress: (Float) -> Unit, val index: Int, val folder: File
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Index 4 of 10 entries gives 0.5.
        val progress = (index + 1).toFloat() / folder.listFiles()?.size!!.toFloat()
        updateLoadProgress(progress)
    }
}
