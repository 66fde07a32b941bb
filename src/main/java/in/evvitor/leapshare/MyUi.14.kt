package `in`.evvitor.leapshare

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
    // Composables that draw the instructions for sharing files from a Mac or an iPhone.
    object HowTo{
        /**
         * Lists the steps for sending files from a Mac browser to this phone, with the link built
         * from the phone's local address.
         */
        @Composable
        fun ReceiveFromMac(){
            val context = LocalContext.current
            // Placeholder address shown until the lookup below finishes; it stays on screen if
            // getLocalIp returns null.
            var localIp = remember { mutableStateOf("192.168.1.4") }

            // Keyed on Unit, so the lookup runs once each time this enters composition, not on
            // recomposition or when the network changes.
            LaunchedEffect(Unit) {
                val ip = getLocalIp(context)
                if (ip != null) {
                    localIp.value = ip
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start) {
                    Text.Heading(text = "    Using Mac Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your MacBook like Safari browser")
                    // Reading localIp.value here makes the link recompose once the real address
                    // arrives. The port is fixed at 8080.
                    ListItem("2.", "Open link ", "http://${localIp.value}:8080", " in your MacBook browser")
                    ListItem("3.", "Drag and drop files to share with your phone")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }
        @Composable
        fun ReceiveFromIphone(){
            val context = LocalContext.current
            // Has its own copy of the address state, so the Mac and iPhone screens each run their
            // own lookup.
            var localIp = remember { mutableStateOf("192.168.1.4") }

            LaunchedEffect(Unit) {
                val ip = getLocalIp(context)
                if (ip != null) {
                    localIp.value = ip
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start) {
                    Text.Heading(text = "    Using Iphone Camera App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open your iPhone Camera app")
                    // This step only makes sense when a QR code is drawn above this composable.
                    ListItem("2.", "Scan the above QR code")
                    ListItem("3.", "Open the link in your browser")
                    ListItem("4.", "Now upload the file that you want to share")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Using Safari Browser App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open Safari Browser in your iPhone or any other browser")
                    // Builds the same address and port as the Mac link, so keep the two in step if
                    // either changes.
                    ListItem("2.", "Open link ", "http://${localIp.value}:8080", " in your PC browser")
                    ListItem("3.", "Now upload the file that you want to share")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }        }
    }
}
