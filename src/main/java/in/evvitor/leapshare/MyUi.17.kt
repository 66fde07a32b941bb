package `in`.evvitor.leapshare

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MyUi {

    object Server {
        @Composable
        fun Mac(ipAddress: String) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val url = "http://" + ipAddress + ":8080"
                Text(
                    text = url,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = "Link",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 24.sp
                )
            }
        }

        @Composable
        fun Iphone(ipAddress: String, modifier: Modifier = Modifier) {
            // The blank 20x20 bitmap gives Image something to draw until the code is generated.
            // remember has no key, so a new ipAddress keeps this state, and only the effect below
            // replaces the image.
            var qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }
            // Keyed on ipAddress, so a changed address cancels any running generation and starts a
            // new one. Recompositions with the same address do not regenerate.
            LaunchedEffect(ipAddress) {
                 qrCodeBitmap.value = generateQrCode(ipAddress,"http://")
            }
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 30.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Code image
                Image(
                    bitmap = qrCodeBitmap.value.asImageBitmap(),
                    contentDescription = "QR Code",
                modifier = Modifier
                    .size(200.dp)
                    .clip(RoundedCornerShape(10.dp))
                )

                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "Scan using iPhone-iPad Camera app",
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium

                )

            }
        }

        @Composable
        fun Phone(
            ipAddress: String
        ){
            // This is not remembered, so getHostId runs again on every recomposition of Phone.
            val hostId = HelperNet.getHostId(ipAddress).toString()
            // Same placeholder as in Iphone. It is shown until generateQrCode returns and is kept
            // across recompositions.
            val qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }
            // A new ipAddress restarts generation. The unkeyed state above keeps the old image
            // until then.
            LaunchedEffect(ipAddress) {
                 qrCodeBitmap.value = generateQrCode(ipAddress,"http://")
            }           
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    bitmap = qrCodeBitmap.value.asImageBitmap(),
                    contentDescription = "QR Code",
                    modifier = Modifier
                        .size(150.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
                Spacer(modifier = Modifier.height(10.dp))


                HorizontalDivider(
                    modifier = Modifier.padding(20.dp),
                    color = MaterialTheme.colorScheme.onSurface
                )

                Text(
                    text = hostId,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 100.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "Code",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
    

    object Test
}
