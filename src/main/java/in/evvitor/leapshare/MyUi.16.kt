package `in`.evvitor.leapshare

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text as MaterialText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

object MyUi {


    /**
     * Shows the code large and centred, with a small caption below.
     */
    object Server {
        @Composable
        fun PcCode(pcCode: String) {
            Column(
                modifier = Modifier.fillMaxWidth(), // Make column fill the screen width
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {


                // A single-character code gets a larger font (200sp) than longer codes (180sp).
                MaterialText(
                    text = pcCode,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = if (pcCode.length < 2) 200.sp else 180.sp,
                    fontWeight = FontWeight.Bold,

                )
                Spacer(modifier = Modifier.height(10.dp))
                MaterialText(
                    text = "Code",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 30.sp
                )
            }

        }
    }

    object HowTo {
        @Composable
        fun ShareTextToPc(ipAddress: String) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceContainerLow

                    )
                    .padding(10.dp),                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Keeps the list items 2dp apart, separate from the padded outer column.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {

                    // Derived only from ipAddress and shown in step 2 as the code to type on the
                    // PC.
                    val leapShareAppId = HelperNet.getHostId(ipAddress).toString()

                    // The leading spaces indent the heading text.
                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))

                    ListItem(labelText = "1. ", text = "Open Leap Share app in your PC.Download from Microsoft App Store")
                    ListItem(labelText = "2.", text = "Enter the above code i.e  ", normalText = leapShareAppId, text3 = "in your PC")
                    ListItem(labelText = "3. ", text = "Click on the connect button")
                    ListItem(labelText = "4. ", text = "Now type or past text in the text box and press send button")

                    Spacer(Modifier.height(10.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(10.dp))


                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem(labelText = "1. ", text = "Open any browser in your PC like Google Chrome")
                    // Port 8080 is fixed here, so the link only works if the local server listens
                    // on that port.
                    ListItem(labelText = "2.", text = "Open link ", normalText = "http://$ipAddress:8080", text3 = " in your PC browser")
                    ListItem(labelText = "3. ", text = "Now type or past text in the text box and press send button")


                }

            }
        }

        /**
         * The link is looked up by howToTitle on each click, not when the button is composed.
         */
        @Composable
        fun BtnOpenInsta(howToTitle: String, text: String = "How To Send?") {

            // LocalContext can only be read during composition, so it is captured here for use
            // inside the non-composable onClick lambda.
            val context= LocalContext.current

            // Opens the how-to link registered for this title
            TextButton(onClick = {
                Helper.openLink(context, HelperFB.getHowToLinks(context, howToTitle).url)
            }) {
                MaterialText(
                    text = text,
                )
            }
        }
    }
}
