package `in`.evvitor.leapshare

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Never returns; it ends only when the calling coroutine is cancelled.
 */
private suspend fun showTips(tips: List<String>, tip: MutableState<String>) {
    while (true) { // loop goes on endlessly
        tips.shuffled().forEachIndexed { index, s -> // shuffled gives the tips in random order
            // before every second tip, show the warning first
            if (index % 2 == 0) {
                // Runs before tips at indexes 0, 2, 4…, so the warning opens each reshuffled pass.
                tip.value = "Do not close app during file sharing"
                delay(5000)
            }
            tip.value = s
            delay(5000)
        }
    }
}
