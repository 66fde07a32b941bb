/*
 * A pro screen that scans any QR code or bar code and shows its text. Until camera access is
 * granted, it reuses the receive screen's permission prompt. After that, a remembered text state
 * is handed to ScanQrCodeCard, and the screen shows a hint while the text is empty and the scanned
 * text, selectable, once it is not.
 */
package `in`.evvitor.leapshare.screens.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.screens.ReceiveScreen
import `in`.evvitor.leapshare.screens.ScanQrCodeCard
import kotlinx.serialization.Serializable

@Preview(showBackground = true)
@Composable
fun PreviewScanQrCodeScreen() {
    LeapShareTheme(darkTheme = false) {

    }
}

sealed class ScanQRCodeScreen {

    @Composable
    abstract fun Load(navController: NavHostController)

    object Main : ScanQRCodeScreen() {

        @Serializable
        object Screen

        // Asks for the camera first, as the receive screen's scanner does; once granted this
        // recomposes into the scanner.
        @OptIn(ExperimentalPermissionsApi::class)
        @Composable
        override fun Load(navController: NavHostController) {
            val permissionState = rememberPermissionState(permission = android.Manifest.permission.CAMERA)
            if (!permissionState.status.isGranted) {
                ReceiveScreen.QrScanner.AskCameraPermission()
                // Returning here skips the remember below, so the text state is created only when
                // the scanner branch first composes.
                return
            }
            val scannedQrCodeText = remember { mutableStateOf("") }
            Column(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyUi.TopAppBar("Scan QR Code")
                // Receives the state holder itself rather than its value, so text written into it
                // redraws the block below.
                ScanQrCodeCard(scannedQrCodeText)
                Spacer(Modifier.height(20.dp))
                // An empty text means nothing has been scanned yet.
                if (scannedQrCodeText.value.isEmpty()) {
                    MyUi.TextSubHeading(text = "Point your camera at a QR code or bar code")
                } else {
                    MyUi.TextHeading(text = "Scanned Text")
                    Spacer(Modifier.height(10.dp))
                    // Selectable, so the scanned text can be copied.
                    SelectionContainer {
                        Text(
                            scannedQrCodeText.value,
                            modifier = Modifier.padding(horizontal = 20.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        }
    }
}
