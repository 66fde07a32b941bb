/*
 * Builds the top app bar for the selected files screen and puts the selection summary actions into
 * it.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import `in`.evvitor.leapshare.MyUi

internal class TopBarContent(
    private val fileCount: MutableIntState,
    private val context: Context,
    private val totalFileSizeInKbMbGb: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Passes the same count, context and size state on to the actions, so the bar and its
        // button share one source of values.
        MyUi.TopAppBar(
            "Selected Files",
            { TopBarActions(fileCount, context, totalFileSizeInKbMbGb)() }
        )
    }
}
