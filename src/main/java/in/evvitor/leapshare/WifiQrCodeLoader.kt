/*
 * Fills the shared QR bitmap state with a code built from qrCodeText, and must be called from a
 * coroutine.
 */
package `in`.evvitor.leapshare

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

class WifiQrCodeLoader(
    private val generatedQRCode: MutableState<Bitmap>,
    private val qrCodeText: String
) {
    suspend fun load() {
        generatedQRCode.value = HelperApp.getQrCodeBitmap(qrCodeText)
    }
}
