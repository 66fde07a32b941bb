package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object MyUi {
    // Lays out the steps for using the app from a Windows PC or a PC browser.
    object HowTo{

        @Composable
        fun SendToPc(){
            val context = LocalContext.current
            // remember keeps these states across recompositions; any write to them redraws the
            // steps below.
            val ip = remember {  mutableStateOf("192.168.1.4")}
            val code = remember { mutableStateOf("4")}
            // Keyed on Unit, so this starts once when the screen enters composition, is not
            // restarted on recomposition, and is cancelled when the screen leaves. The state
            // holders are passed, not their values, so sendToPc can write to them.
            LaunchedEffect(Unit) {
                sendToPc(context,ip,code)
            }
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)) {
                Column(   verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))

                    ListItem("1.", "Open Leap Share app in your PC"+ ".Download from Microsoft App Store")
                    // Reads code.value during composition, so a new code appears here at once.
                    ListItem("2.", "Enter the above code i.e  ",code.value,"in your PC")
                    ListItem("3.", "Click on the connect button")
                    ListItem("4.", "Click on download icon to save the file in your PC")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))

                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your PC like Google Chrome")
                    ListItem("2.", "Open link ","http://${ip.value}:8080"," in your PC browser")
                    ListItem("3.", "Click on the download icon to save the file in your PC")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical =  10.dp))


                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")

                }

            }



        }

    }


}
