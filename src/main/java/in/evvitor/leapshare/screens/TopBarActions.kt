/*
 * Provides the top bar's action area: a summary button that appears once files are selected and
 * shows a short toast when pressed.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class TopBarActions(
    private val fileCount: MutableIntState,
    private val context: Context,
    private val totalFileSizeInKbMbGb: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // With zero files nothing is drawn, so the action area stays empty until the count becomes
        // at least 1.
        if (fileCount.intValue > 0) {
            TextButton(
                onClick = {
                    Toast.makeText(
                        context,
                        "You have selected ${
                            fileCount.intValue
                        } files with total size of ${totalFileSizeInKbMbGb.value}",
                        Toast.LENGTH_SHORT
                    ).show()
                },
                content = { TextButtonContent(totalFileSizeInKbMbGb, fileCount)(this) }
            )
        }
    }
}
