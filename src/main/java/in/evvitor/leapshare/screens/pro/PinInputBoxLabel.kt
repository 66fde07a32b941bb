/*
 * Shows a fixed label string as Text, wrapped as a composable lambda for slot parameters.
 */
package `in`.evvitor.leapshare.screens.pro

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class PinInputBoxLabel(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
