package `in`.evvitor.leapshare

import android.graphics.Bitmap
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight

class MyUi {

    object HowTo{

    }

    object Dialog{

        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun ShowRatingDialog(showDialog: MutableState<Boolean>, isNetworkConnected: Boolean = true) {
            val context = LocalContext.current
            val clickCount = remember { mutableIntStateOf(0) }

            // Runs once each time the dialog enters composition, not on recomposition.
            LaunchedEffect(Unit) {
                ratingDialogEffect(context)
            }

            // Keyed on showDialog, so the lambda is rebuilt only when a different state object is
            // passed in.
            val onDismissRequest: () -> Unit = remember(showDialog) { { showDialog.value = false } }

            BasicAlertDialog(
                onDismissRequest = onDismissRequest,
                content = { ratingDialogContent(isNetworkConnected, clickCount, showDialog, context) }
            )
        }


        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun ShowWifiQrCode(
            showDialog: MutableState<Boolean>,
            wifiName: String,
            wifiPassword: String,
            onDismissRequest: () -> Unit = {}
        ) {
            // Wi-Fi network QR payload (WPA)
            val wifiString = "WIFI:S:$wifiName;T:WPA;P:$wifiPassword;;"
            // A blank 20x20 bitmap is the first value, so the dialog has something to draw before
            // updateWifiQrCode runs.
            val qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }

            // Keyed on Unit, this runs once per entry into composition, so a later change to
            // wifiName or wifiPassword does not rerun it.
            LaunchedEffect(Unit) {
                updateWifiQrCode(qrCodeBitmap, wifiString)
            }

            // A tap outside or a back press only clears showDialog; the caller's onDismissRequest
            // goes to the content instead.
            val dismissDialog: () -> Unit = remember(showDialog) { { showDialog.value = false } }

            BasicAlertDialog(
                onDismissRequest = dismissDialog,
                content = { wifiQrContent(qrCodeBitmap, showDialog, onDismissRequest) }
            )
        }


        @Composable
        fun UpdateHostSpotDetails(dialogStatus: MutableState<Boolean>) {

            val context = LocalContext.current
            // Both values are read only on first composition and then held as editable state, so
            // each field has its own copy.
            val hotSpotFirst = remember { mutableStateOf(AppStat.getHotSpotDetails(context).first) }
            val hotSpotSecond = remember { mutableStateOf(AppStat.getHotSpotDetails(context).second) }

            val onDismissRequest: () -> Unit = remember(dialogStatus) { { dialogStatus.value = false } }

            AlertDialog(
                onDismissRequest = onDismissRequest,
                confirmButton = {
                    hotSpotConfirmButton(context, hotSpotFirst, hotSpotSecond, dialogStatus)
                },
                dismissButton = { hotSpotDismissButton(dialogStatus) },
                title = {
                    Text(
                        text = "Update Hotspot Details",
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.onBackground
                    )
                },
                text = {
                    hotSpotText(hotSpotFirst, hotSpotSecond)
                }
            )
        }

    }


}
