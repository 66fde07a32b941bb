/*
 * Composable action row for the secure folder list, shown only while the selected-file count is
 * positive. It offers delete and share buttons. Each button passes the whole files list, not just
 * the selected entries, to the matching SecureFolderScreen.Folder handler.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.FileData

class SelectedFileActions(
    private val fileSelectedCount: MutableIntState,
    private val files: MutableList<Pair<FileData, MutableState<Boolean>>>,
    private val context: Context
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A count of zero or less emits nothing, so the slot stays empty. Reading intValue here
        // makes the row appear or disappear as the count changes.
        if (fileSelectedCount.intValue > 0) Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Delete is given the context as well as the list, while share below is given only the
            // list.
            IconButton(
                onClick = { SecureFolderScreen.Folder.deleteFiles(files, context) },
                content = { Icon(Icons.Default.Delete, contentDescription = null) }
            )
            // A fixed 5 dp gap separates the two icon buttons.
            Spacer(Modifier.width(5.dp))
            IconButton(
                onClick = { SecureFolderScreen.Folder.shareFiles(files) },
                content = { Icon(Icons.Default.Share, contentDescription = null) }
            )
        }
    }
}
