/*
 * Lays out two full-width text fields, hotspot name above password. Both read from and write back
 * to state owned by the caller, so the caller sees every edit. Each keystroke replaces the whole
 * stored string, and each field shows whatever the state holds on the next recomposition.
 */
package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun WifiFields(
    wifiName: MutableState<String>,
    wifiPassword: MutableState<String>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The value is bound to state, so the displayed text changes only because onValueChange
        // writes the new input back.
        TextField(
            value = wifiName.value,
            onValueChange = { wifiName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
                Text(
                    AppStat.getStringRes(R.string.msgWifiHotSpot)  //TextBox label instructing what to enter
                )
            },
        )

        Spacer(Modifier.height(8.dp))

        // Uses the same write-back pattern as the name field, bound to the password state.
        TextField(
            value = wifiPassword.value,
            onValueChange = { wifiPassword.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(AppStat.getStringRes(R.string.msgAskWifiPassword)) }, // Label for password
        )
    }
}
