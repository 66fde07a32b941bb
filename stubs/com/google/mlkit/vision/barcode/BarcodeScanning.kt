// Stand-in for ML Kit's BarcodeScanning (play-services-mlkit-barcode-scanning): ML Kit's barcode detector is
// native code built for Android devices only, so the scanner made here decodes the image's bitmap with zxing
// (core). The options' format list is not read: every format zxing knows is decoded. This class has the
// library's name, so its compiled class replaces the one the build unpacks from the AAR into target/classes.
package com.google.mlkit.vision.barcode

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

/**
 * Hands out a client that ignores its options and whose tasks are already complete when process
 * returns, unlike ML Kit's.
 */
object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = ZxingBarcodeScanner()
}

private class ZxingBarcodeScanner : BarcodeScanner {
    /**
     * Only an InputImage made from a bitmap works here, while ML Kit also reads media images and
     * byte buffers.
     */
    override fun process(image: InputImage): Task<List<Barcode>> = process(image.bitmapInternal!!, image.rotationDegrees)

    // zxing finds a code in any orientation, so the rotation is not needed.
    override fun process(bitmap: Bitmap, rotationDegrees: Int): Task<List<Barcode>> {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // As ML Kit does, an image without a code gives an empty list.
        val barcodes = try {
            // At most one code is found, where ML Kit lists every code in the image.
            listOf(Barcode(ZxingBarcodeSource(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))))))
        } catch (e: NotFoundException) {
            emptyList()
        }
        return Tasks.forResult(barcodes)
    }

    override fun process(image: MlImage): Task<List<Barcode>> = throw UnsupportedOperationException("only bitmaps")
    override fun process(image: Image, rotationDegrees: Int): Task<List<Barcode>> = throw UnsupportedOperationException("only bitmaps")
    override fun process(image: Image, rotationDegrees: Int, matrix: android.graphics.Matrix): Task<List<Barcode>> =
        throw UnsupportedOperationException("only bitmaps")
    override fun process(byteBuffer: ByteBuffer, width: Int, height: Int, rotationDegrees: Int, format: Int): Task<List<Barcode>> =
        throw UnsupportedOperationException("only bitmaps")

    override fun getDetectorType() = Detector.TYPE_BARCODE_SCANNING
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() {}
}

// The decoded text; the parsed value types (URL, Wi-Fi, contact...) are not filled in.
private class ZxingBarcodeSource(private val result: Result) : BarcodeSource {
    /**
     * Other zxing formats, EAN-13 and Data Matrix among them, come out unknown, unlike in ML Kit.
     */
    override fun getFormat() = when (result.barcodeFormat) {
        com.google.zxing.BarcodeFormat.QR_CODE -> Barcode.FORMAT_QR_CODE
        com.google.zxing.BarcodeFormat.AZTEC -> Barcode.FORMAT_AZTEC
        com.google.zxing.BarcodeFormat.ITF -> Barcode.FORMAT_ITF
        else -> Barcode.FORMAT_UNKNOWN
    }
    override fun getValueType() = Barcode.TYPE_TEXT
    override fun getRawValue(): String = result.text
    override fun getDisplayValue(): String = result.text
    override fun getRawBytes(): ByteArray? = result.rawBytes
    override fun getBoundingBox(): Rect? = null
    override fun getCornerPoints(): Array<Point>? = null
    override fun getCalendarEvent() = null
    override fun getContactInfo() = null
    override fun getDriverLicense() = null
    override fun getEmail() = null
    override fun getGeoPoint() = null
    override fun getPhone() = null
    override fun getSms() = null
    override fun getUrl() = null
    override fun getWifi() = null
}
