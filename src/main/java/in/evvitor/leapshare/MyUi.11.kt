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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object MyUi {
    object HowTo {
        @Composable
        fun SendToPhone() {
            val context = LocalContext.current
            // These initial values show until sendToPhoneEffect reports new ones through the
            // setters passed to it.
            var contentData by remember { mutableStateOf("192.168.1.4") }
            var code by remember { mutableStateOf("4") }
            // Keyed on Unit, so the effect starts once when this screen enters composition, is not
            // restarted on recomposition, and is cancelled when the screen leaves.
            LaunchedEffect(Unit) {
                sendToPhoneEffect(context, { contentData = it }, { code = it })
            }

            // The outer column adds 10.dp padding and full width. The inner column sets the 2.dp
            // spacing between rows.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // The leading spaces in each heading indent it, since the column has no
                    // horizontal arrangement.
                    Text.Heading(text = "    Using Code", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in other phone.")
                    ListItem("2.", "Tap on receive button at bottom")
                    ListItem("3.", "Tap on phone in receive from screen")
                    // Step 4 reads code, so this line recomposes whenever the effect updates it.
                    ListItem("4.", "Enter the above code i.e  ", code, "in other phone tap on connect button")
                    HorizontalDivider(Modifier.padding(vertical = 10.dp, horizontal = 0.dp))
                    Text.Heading(text = "    Using QR Scanner", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in other phone.")
                    ListItem("2.", "Tap on receive button at bottom")
                    ListItem("3.", "Tap on phone in receive from screen")
                    ListItem("4.", "Tap on Scan the QR code and scan this QR code")
                    HorizontalDivider(Modifier.padding(vertical = 10.dp, horizontal = 0.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*","Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }
    }

}
