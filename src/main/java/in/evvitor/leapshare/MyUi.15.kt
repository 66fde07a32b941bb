package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object MyUi {
    object HowTo {
        @Composable
        fun ListItem(prefix: String, text: String) {
            // Top alignment keeps the prefix level with the first line when the text wraps to
            // several lines.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text.Note(
                    text = prefix,
                    textAlign = TextAlign.Start
                )
                // Both ListItem overloads use the same 10.dp gap so their text columns start at
                // the same offset.
                Spacer(modifier = Modifier.width(10.dp))
                Text.Note(
                    text = text,
                    textAlign = TextAlign.Start
                )
            }
        }

        /**
         * The heading row sits above postFixText, both indented past the prefix.
         */
        @Composable
        fun ListItem(prefix: String, prefixText: String, text: String, postFixText: String) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text.Note(text = prefix)
                Spacer(modifier = Modifier.width(10.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // CenterVertically lines up the note-sized prefixText with the taller
                    // titleMedium heading on the same line.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text.Note(text = prefixText)
                        Text.Heading(
                            text = text,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    Text.Note(text = postFixText)
                }

            }
        }
    }

}
