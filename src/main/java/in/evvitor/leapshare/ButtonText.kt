/*
 * Renders a button label as plain text; it is callable only inside a row scope.
 */
package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonText(btnName: String) { Text(text = btnName) }
