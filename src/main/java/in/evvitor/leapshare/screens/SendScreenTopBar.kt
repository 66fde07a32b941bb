/*
 * Renders the send screen's top app bar and, for every device type except PC, adds a clickable
 * hotspot QR icon. A click opens no dialog itself: it sets one of two caller-owned MutableState
 * flags, and the caller must observe them to show either the hotspot-details dialog or the QR-code
 * dialog.
 */
package `in`.evvitor.leapshare.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.DeviceType
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R

@Composable
fun SendScreenTopBar(
    appBarText: String,
    data: DeviceType,
    context: Context,
    showUpdateHotspotDetailsDialog: MutableState<Boolean>,
    showHotSpotQrCodeDialog: MutableState<Boolean>
) {
    MyUi.TopAppBar(appBarText) {
        // PC targets get a bar with only the title and no action icon.
        if (data != DeviceType.PC) {
            Icon(
                painter = painterResource(R.drawable.qr_icon_wifi),
                contentDescription = null,
                modifier = Modifier
                    .padding(15.dp)
                    .clickable {
                        // No saved hotspot details yet: ask for them first, otherwise show the QR code
                        if (AppStat.getHotSpotDetails(context).first == "") {
                            // Only the first element of the details pair is checked, and it is
                            // read again on every click.
                            showUpdateHotspotDetailsDialog.value = true
                        } else {
                            // Neither flag is cleared here, so whoever shows the dialog must reset
                            // it to false.
                            showHotSpotQrCodeDialog.value = true
                        }
                    }
                    .size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }
}
