package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme

/**
 * IDE preview only, rendered with the dark theme.
 */
@Preview(showBackground = true)
@Composable
fun PreviewSendScreen() {
    LeapShareTheme(darkTheme = true) {

    }
}
