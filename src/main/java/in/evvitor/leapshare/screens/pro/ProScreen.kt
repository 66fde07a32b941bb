package `in`.evvitor.leapshare.screens.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme

/**
 * IDE preview only, rendered with the light theme.
 */
@Preview(showBackground = true)
@Composable
fun PreviewProScreen() {
    LeapShareTheme(darkTheme = false) {

    }
}
