/*
 * Builds the "How to Send?" panel for one device type. The caller creates an instance with a
 * DeviceType and then calls it like a composable from inside a column scope. The heading, that
 * type's steps from MyUi.HowTo and a link button sit in a full-width, horizontally centred column.
 * The button's key is built from the enum name.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.DeviceType
import `in`.evvitor.leapshare.MyUi

/**
 * Shows a heading plus the send instructions for the given device type.
 */
internal class HowToSendSheetContent(
    private val data: DeviceType,
) {
    /**
     * Holds no state, so each recomposition rebuilds the same layout from data. The panel shows
     * another type only when a new instance is made with it.
     */
    @Composable
    operator fun invoke(scope: ColumnScope){
        // Top arrangement keeps the heading first, with the steps and button directly under it
        // instead of spread over spare height.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The fixed 40dp height reserves the same heading space for every device type.
            Text(
                text = "How to Send?",
                modifier = Modifier
                    .height(40.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
            // Any DeviceType not listed here shows only the heading, with no instructions under
            // it.
            when (data) {
                // Each listed type maps to one MyUi.HowTo composable that draws its own steps.
                DeviceType.PC -> {
                    MyUi.HowTo.SendToPc()
                }
                DeviceType.ANDROID -> {
                    MyUi.HowTo.SendToPhone()
                }
                DeviceType.IPHONE -> {
                    MyUi.HowTo.SendToIphone()
                }
                DeviceType.MAC -> {
                    MyUi.HowTo.SendToMac()
                }
                else -> {}
            }
            // Opens the how-to link for this device type, e.g. "how_to_send_to_android".
            MyUi.HowTo.BtnOpenInsta("how_to_send_to_${data.name.lowercase()}")
        }
    }
}
