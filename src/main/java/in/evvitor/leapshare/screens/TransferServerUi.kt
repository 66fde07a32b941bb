/*
 * Holds the composables that tell the user how the other device connects. TransferServerUi reads
 * the ipAddress and totalConnectedDevice states on every composition, so it redraws as soon as
 * they change. It picks its connection views and tips list from the DeviceType. WarningCard is a
 * fixed notice. HotspotDetailsCard reads the saved hotspot details once and draws nothing when no
 * name is saved.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.DeviceType
import `in`.evvitor.leapshare.HelperNet
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R

/**
 * How the other device reaches the send server: the code and link for a PC, the link for a Mac,
 * a QR code for an iPhone, QR code and code for a phone; then the connected count and tips.
 */
@Composable
fun TransferServerUi(
    modifier: Modifier = Modifier,
    type: DeviceType,
    ipAddress: MutableState<String>,
    totalConnectedDevice: MutableState<String>,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Each device type maps to its own MyUi.Server views, all fed from the current IP.
        when (type) {
            DeviceType.PC -> {
                // The PC code is derived from the current IP on each recomposition, so a new
                // address gives a new code. A PC also gets the Mac's link view, so it can connect
                // either way.
                MyUi.Server.PcCode(HelperNet.getHostId(ipAddress.value).toString())
                MyUi.Server.Mac(ipAddress.value)
            }
            DeviceType.MAC -> MyUi.Server.Mac(ipAddress.value)
            DeviceType.IPHONE -> MyUi.Server.Iphone(ipAddress.value)
            DeviceType.ANDROID -> MyUi.Server.Phone(ipAddress.value)
        }
        // The count is a string state shown exactly as given; this composable neither computes nor
        // formats it.
        Text(
            text = "Connected devices: ${totalConnectedDevice.value}",
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(10.dp)
        )
        MyUi.Tips(
            modifier = Modifier.padding(10.dp),
            tips = when (type) {
                DeviceType.PC -> AppStat.tipsPcSend
                DeviceType.ANDROID -> AppStat.tipsPhoneSend
                else -> AppStat.tipsIphoneSend
            }
        )
    }
}

/** Reminds that both devices have to share a network. */
@Composable
fun WarningCard(modifier: Modifier = Modifier) {
    // errorContainer colours the card as an error-style notice from the current theme.
    Card(modifier = modifier, colors = CardDefaults.cardColors(MaterialTheme.colorScheme.errorContainer)) {
        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, contentDescription = "Warning")
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = "Make sure both devices are connected to same Wi-Fi or Hotspot")
        }
    }
}

/** The saved hotspot name and password, for the other device to join; nothing when none is saved. */
@Composable
fun HotspotDetailsCard(modifier: Modifier = Modifier, enabled: Boolean = true) {
    val context = LocalContext.current
    // remember has no keys, so the details are read once while the card stays in composition. A
    // newly saved hotspot shows only after the card leaves and comes back.
    val (ssid, password) = remember { AppStat.getHotSpotDetails(context) }
    // Returning before the Card means a missing name hides the whole card, even if a password is
    // saved.
    if (ssid.isEmpty()) return
    Card(modifier = modifier) {
        Column(modifier = Modifier.padding(10.dp)) {
            // onValueChange discards all input, so both fields only display the values. Passing
            // enabled = false also greys them out.
            TextField(
                value = ssid, onValueChange = {}, enabled = enabled, modifier = Modifier.fillMaxWidth(),
                label = { Text(AppStat.getStringRes(R.string.msgWifiHotSpot)) }
            )
            TextField(
                value = password, onValueChange = {}, enabled = enabled, modifier = Modifier.fillMaxWidth(),
                label = { Text(AppStat.getStringRes(R.string.msgAskWifiPassword)) }
            )
        }
    }
}
