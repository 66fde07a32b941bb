/*
 * Shows the hotspot QR code held in generatedQRCode inside a rounded card, under a heading and a
 * one-line hint, with an update button. The bitmap is read from the state during composition, so
 * assigning a new bitmap to that state redraws the image. WifiQrCodeLoader.load makes such an
 * assignment. The update button hides the dialog and then hands control to the caller's
 * onUpdateClick.
 */
package `in`.evvitor.leapshare

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class WifiQrCodeContent(
    private val generatedQRCode: MutableState<Bitmap>,
    private val showDialog: MutableState<Boolean>,
    private val onUpdateClick: () -> Unit
) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.primaryContainer,
                    shape = RoundedCornerShape(10.dp)
                )
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(10.dp))
            MyUi.TextHeading(text = "HotSpot QR Code")
            Text("Scan to connect to the hotspot quickly.")
            // The bitmap is converted again on every recomposition. A null contentDescription
            // leaves the image without a label for accessibility services.
            Image(
                bitmap = generatedQRCode.value.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .padding(20.dp)
            )

            // The dialog state is set to false before onUpdateClick runs, so the callback already
            // sees the dialog closed.
            TextButton(
                onClick = {
                    showDialog.value = false
                    onUpdateClick()
                },
            ) {
                Text(text = "update", fontSize = 20.sp)
            }
        }
    }
}
