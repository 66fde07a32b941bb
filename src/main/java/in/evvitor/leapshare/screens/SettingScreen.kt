package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme

/**
 * IDE preview only, using the theme's default dark setting.
 */
@Preview(showBackground = true)
@Composable
fun SettingPreview() {
    LeapShareTheme {

    }
}
