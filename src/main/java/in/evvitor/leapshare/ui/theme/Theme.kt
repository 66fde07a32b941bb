/*
 * Wraps content in MaterialTheme. It uses the library's default dark or light colour scheme,
 * chosen by darkTheme, which follows the system setting unless the caller passes a value.
 * Typography comes from the shared Typography.
 */
package `in`.evvitor.leapshare.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun LeapShareTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        typography = Typography,
        content = content
    )
}
