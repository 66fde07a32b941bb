/*
 * Places the shared QR scanner in a column and stores each scanned text in Compose state,
 * replacing the previous value.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import `in`.evvitor.leapshare.MyUi

@Composable
fun ColumnScope.ScanQrCodeCard(scannedQrCodeText: MutableState<String>) {
    MyUi.QrCodeScanner({ scannedQrCodeText.value = it })
}
