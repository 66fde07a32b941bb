/*
 * Shows an alert with three numbered steps for sharing through this phone's hotspot. The saved
 * hotspot name and password are read once and reused while the dialog stays open. Step 2 changes
 * its wording depending on whether a name was found. The caller owns visibility: the Close button
 * and a tap outside both report false, and the dialog never hides itself.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R

/**
 * Steps for sharing over this phone's hotspot, with the saved hotspot name and password when
 * there are any; closing calls onShowChange(false).
 */
@Composable
fun HotspotInstructionDialog(context: Context, onShowChange: (Boolean) -> Unit) {
    // remember has no keys, so the details are fetched once when the dialog enters composition. A
    // hotspot saved while it is open shows only after it is closed and opened again.
    val (ssid, password) = remember { AppStat.getHotSpotDetails(context) }
    AlertDialog(
        onDismissRequest = { onShowChange(false) },
        confirmButton = {
            TextButton(onClick = { onShowChange(false) }) { Text(AppStat.getStringRes(R.string.msgClose)) }
        },
        title = { Text("Share using Hotspot") },
        text = {
            Column {
                MyUi.HowTo.ListItem("1.", "Turn on the hotspot of this phone")
                // With no saved name, step 2 stays generic. With name "Home" and password "pw1234"
                // it reads "Connect the other device to Home (password: pw1234)".
                MyUi.HowTo.ListItem("2.", if (ssid.isEmpty()) "Connect the other device to this hotspot"
                    else "Connect the other device to $ssid (password: $password)")
                MyUi.HowTo.ListItem("3.", "Open this screen again so it shows the hotspot address")
            }
        }
    )
}
