/*
 * Draws the inside of the top bar's summary button as one row: a file icon with the selected file
 * count, then a data icon with the total size text.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.R

/**
 * Both states are read while composing, so Compose redraws this row whenever the count or the size
 * string changes.
 */
internal class TextButtonContent(
    private val totalFileSizeInKbMbGb: MutableState<String>,
    private val fileCount: MutableIntState
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(
            painter = painterResource(R.drawable.baseline_insert_drive_file_24),
            contentDescription = "File Count",
            modifier = Modifier.height(20.dp)
        )
        // Shows the raw integer count, for example 3, with 2dp of start padding so it sits next to
        // its icon.
        Text(
            text = fileCount.intValue.toString(),
            modifier = Modifier.padding(top = 0.dp, start = 2.dp, end = 0.dp, bottom = 0.dp),
            style = androidx.compose.material3.MaterialTheme.typography.titleMedium
        )
        // Puts 10dp between the count pair and the size pair so the two read as separate values.
        Spacer(modifier = Modifier.width(10.dp))
        Icon(
            painter = painterResource(R.drawable.baseline_data_usage_24),
            contentDescription = "Total File Size",
            modifier = Modifier.height(20.dp)
        )
        // Shows the size string exactly as stored, since all unit formatting happens wherever this
        // state is written, and 5dp of start padding keeps it off its icon.
        Text(
            text = totalFileSizeInKbMbGb.value,
            modifier = Modifier.padding(top = 0.dp, start = 5.dp, end = 0.dp, bottom = 0.dp),
            style = androidx.compose.material3.MaterialTheme.typography.titleMedium
        )
    }
}
