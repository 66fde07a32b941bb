package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class MyUi {
    // Lays out a circular progress indicator with its heading, subheading, percentage, note and slot content.
    @Composable
    fun CircleProgress(modifier: Modifier = Modifier,
                       progress: Float,
                       heading: MutableState<String>,
                       subHeading: MutableState<String>,
                       state: MutableState<String> = mutableStateOf(""),
                       content: @Composable () -> Unit = {}
    ) {

        Column(modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            // This box and the bottom column both take weight(1f), so they share the leftover
            // height equally and keep the fixed 200dp ring centred vertically.
            Box(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart) {

                Column(modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text.Heading(text = heading.value)
                    Spacer(Modifier.height(3.dp))
                    Text.SubHeading(text = subHeading.value, modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp) )
                }
            }

            Box(modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.height(200.dp).width(200.dp).align(alignment = Alignment.Center),
                    strokeWidth = 15.dp,
                    trackColor = MaterialTheme.colorScheme.secondaryContainer,
                    strokeCap = StrokeCap.Round
                )
                // toInt() truncates rather than rounds, so a progress of 0.999 shows "99%" and
                // only exactly 1.0 shows "100%".
                Text(text = (((progress*100).toInt()).toString() + "%"),
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.displaySmall
                )
            }

            // The 10dp padding sits inside the weighted area, so the note and content stay clear
            // of the screen edges.
            Column(modifier = Modifier
                .weight(1f)
                .fillMaxWidth().padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                // The two weighted spacers split the free space so the note floats mid-way between
                // the ring and content(), which sits at the bottom.
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.height(10.dp))
                // With an empty state the note begins with a blank line, because the newline is
                // always added.
                Text(text = (state.value + "\nPlease do not close app or move to another app"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                content()
            }
        }
    }

}
