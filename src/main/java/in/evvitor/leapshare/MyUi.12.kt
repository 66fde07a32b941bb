package `in`.evvitor.leapshare

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object MyUi {

    /**
     * Step lists for opening a file shared from this device in an iPhone or Mac browser. Both
     * devices must be on the same network.
     */
    object HowTo {

        @Composable
        fun SendToIphone() {
            val context = LocalContext.current
            val device = remember {
                // This value shows in the link until the effect below replaces it with the real
                // address.
                mutableStateOf("192.168.0.0")
            }
            // Looks up this device's Wi-Fi address for the link shown below
            LaunchedEffect(key1 = Unit) {
                // Runs once each time this screen enters composition, so a later Wi-Fi change is
                // not picked up. The application context is used so the system service is not tied
                // to the screen's context.
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                device.value = Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                ) {
                    Text.Heading(
                        text = "    Using Iphone Camera App",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open your iPhone Camera app")
                    ListItem(marker = "2.", text = "Scan the above QR code")
                    ListItem(marker = "3.", text = "Open the link in your browser")
                    ListItem(marker = "4.", text = "Now download the file that you want to share")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Using Safari Browser App",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open Safari Browser in your iPhone or any other browser")
                    // Reading device.value here recomposes this item when the effect sets the
                    // address. The port is fixed at 8080.
                    ListItem(marker = "2.", text = "Open link ", link = "http://"+device.value+":8080", suffix = " in the browser")
                    ListItem(marker = "3.", text = "Now download the file that you want to share")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Note",
                        style = MaterialTheme.typography.titleMedium
                    )
                    ListItem(marker = "*", text = "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }

        @Composable
        fun SendToMac() {
            val context = LocalContext.current
            val device = remember {
                // This value shows in the link until the effect below replaces it.
                mutableStateOf("192.168.0.0")
            }
            // Looks up this device's Wi-Fi address for the link shown below
            LaunchedEffect(key1 = Unit) {
                // This is the same lookup as in SendToIphone. It runs once per entry into
                // composition, and an unconnected device yields 0.0.0.0.
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                device.value = Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                ) {
                    Text.Heading(
                        text = "    Using Mac Browser",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open any browser in your MacBook like Safari browser")
                    // This item recomposes when device.value changes. The port is fixed at 8080,
                    // as in SendToIphone.
                    ListItem(marker = "2.", text = "Open link ", link = "http://"+device.value+":8080", suffix = " in your MacBook browser")
                    ListItem(marker = "3.", text = "Click on the download icon to save the file in your Mac")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Note",
                        style = MaterialTheme.typography.titleMedium
                    )
                    ListItem(marker = "*", text = "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }

    }

}
