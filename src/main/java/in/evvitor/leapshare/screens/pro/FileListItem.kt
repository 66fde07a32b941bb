/*
 * Renders one row of a lazy file list, showing the file name, its formatted size and a Glide
 * thumbnail that falls back to a file icon when loading fails. Each row pairs its file data with
 * its own selection flag, and one counter shared by all rows tracks how many rows are selected.
 * That counter sets the mode. At zero, a tap opens the file through the secure folder screen.
 * Above zero, a tap toggles selection and every row shows a checkbox. Long press, tap and checkbox
 * each flip the flag and move the counter in step.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.HelperConvert
import `in`.evvitor.leapshare.R

/**
 * The counter must start equal to the number of true flags in items, because every toggle path
 * changes the flag and the counter together and never recounts.
 */
class FileListItem(
    val items: List<Pair<FileData, MutableState<Boolean>>>,
    val fileSelectedCount: MutableIntState,
    val context: Context
) {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index i must be valid for items, or this lookup throws.
        val item = items[i]
        // Long press toggles selection; a tap opens the file unless a selection is active
        ListItem(headlineContent = {
            Text(item.first.name)
        }, modifier = Modifier.combinedClickable(onLongClick = {
            item.second.value = !item.second.value
            if (item.second.value) {
                fileSelectedCount.intValue++
            } else {
                fileSelectedCount.intValue--
            }
        }, onClick = {
            if (fileSelectedCount.intValue == 0) {
                SecureFolderScreen.Folder.onItemClicked(context, item)
            } else {
                // With at least one row selected, a tap acts like a long press, so selecting can
                // go on with plain taps.
                item.second.value = !item.second.value
                if (item.second.value) {
                    fileSelectedCount.intValue++
                } else {
                    fileSelectedCount.intValue--
                }
            }
        }), supportingContent = {
            Text(HelperConvert.sizeToGBKbMb(item.first.size))
        }, leadingContent = {
            GlideImage(
                model = item.first.uri,
                contentDescription = "img",
                modifier = Modifier
                    .padding(0.dp)
                    .size(50.dp),
                contentScale = ContentScale.Crop,
                failure = placeholder(R.drawable.file_icon_text),
            )
        }, trailingContent = {
            if (fileSelectedCount.intValue > 0) Checkbox(
                checked = item.second.value, onCheckedChange = {
                    item.second.value = it
                    if (it) {
                        // Checkboxes appear only while the counter is above zero. Unchecking the
                        // last selected row therefore hides every checkbox and brings back
                        // tap-to-open.
                        fileSelectedCount.intValue++
                    } else {
                        fileSelectedCount.intValue--
                    }
                }
            )
        })
        HorizontalDivider()
    }
}
