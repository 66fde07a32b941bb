package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object MyUi {
    object HowTo {
        // Instructions for receiving files from a PC, via the PC app or a browser
        @Composable
        fun ReceiveFromPc() {
            val context = LocalContext.current
            // The default shows until the effect below replaces it, and remember keeps whichever
            // value is current across recompositions.
            var ipAddress by remember { mutableStateOf("192.168.1.4") }
            var pairingCode by remember { mutableStateOf("4") } // Default

            // The Unit key runs this once when the screen enters composition, not on every
            // recomposition.
            LaunchedEffect(Unit) {
                // 1. Get IP
                val ipList = NetworkUtils.getLocalIpAddresses(context)
                // Only the first address is used; with an empty list the default address stays.
                if (ipList.isNotEmpty()) ipAddress = ipList[0]
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
            )
            {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The leading spaces indent the heading text itself.
                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in your PC.Download from Microsoft App Store")
                    // The pairing code goes in its own argument so it can be shown apart from the
                    // surrounding text.
                    ListItem("2.", "Enter the above code i.e  ", pairingCode,"in your PC")
                    ListItem("3.", "Click on the connect button")
                    ListItem("4.", "Now Drag and drop files to share with your phone")

                    // Option 2: Browser
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))

                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your PC like Google Chrome")
                    ListItem("2.", "Open link ", "http://$ipAddress:8080", " in your PC browser")
                    ListItem("3.", "Now Drag and drop files to share with your phone")

                    // Info section
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))

                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }
    }
}
