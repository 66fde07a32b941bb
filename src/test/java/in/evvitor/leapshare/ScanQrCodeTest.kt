/*
 * Drives the Pro tab's QR scanner through the camera permission request, the preview start-up and
 * two decoded frames. The permission is answered by calling the activity's
 * onRequestPermissionsResult with the recorded request, while the activity is paused and then
 * resumed. The preview starts only after the test gives BarcodeView's TextureView a surface and
 * fires its listener. The camera and the decoder run on their own loopers, so idleAll drains those
 * and then the main looper after each step. frame builds the NV21 bytes for a blank frame and for
 * a coded one, and the test checks that the prompt stays and then that the scanned text appears.
 */
package `in`.evvitor.leapshare

import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import `in`.evvitor.leapshare.server.Server

/**
 * The camera is Robolectric's ShadowCamera: the test hands preview frames (NV21, the QR image in the luminance
 * plane) to the camera's preview callback, so BarcodeView's own decoder thread decodes them as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScanQrCodeTest {
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stopServer() = Server.stopServerIfAlive()

    /**
     * Depth first, it returns the first BarcodeView in the tree, or null if there is none.
     */
    private fun View.findBarcodeView(): BarcodeView? = this as? BarcodeView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findBarcodeView() } }

    private fun idleAll() {
        // The loopers are matched by the names of their threads, and the main looper is idled last
        // so that results posted back from them are handled.
        ShadowLooper.getAllLoopers().filter { it.thread.name == "CameraThread" || it.thread.name == "DecoderThread" }
            .forEach { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A white preview frame of the camera's size, with a QR code of [text] drawn in the scanner's framing rect. */
    private fun frame(barcodeView: BarcodeView, text: String?): ByteArray {
        // previewSize is set only once the camera is open, which the test waits for before
        // building frames.
        val size = barcodeView.previewSize
        // NV21 has width*height luminance bytes followed by half as many chroma bytes. At 640x480
        // that is 307200 + 153600 = 460800 bytes. A luminance of -1 (0xFF) is white and a chroma
        // of -128 (0x80) is neutral.
        val data = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        val rect = barcodeView.previewFramingRect
        // The code is drawn as a square, sized by the smaller side of the rect so that it fits.
        val side = minOf(rect.width(), rect.height())
        if (text != null) {
            // encode returns a side-by-side BitMatrix with the code scaled inside its quiet
            // margin.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
            for (y in 0 until side) for (x in 0 until side) {
                // A dark module sets the luminance to 0 at row rect.top + y and column rect.left +
                // x, so the index is row * width + column.
                if (matrix[x, y]) data[(rect.top + y) * size.width + rect.left + x] = 0
            }
        }
        return data
    }

    @Test fun asksForTheCameraThenShowsTheTextOfAScannedQrCode() {
        TestEnv.wifi()
        AppStat.setIsProPurchased(TestEnv.app, true)
        // Registers camera id 0 so that the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Pro").performClick()
            // The button is scrolled into view first, since it may lie below the visible part of
            // the tab.
            compose.onNodeWithText("Scan QR Code").performScrollTo().performClick()
            compose.onNodeWithText("Grant Camera Permission").performClick()
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            // The recorded request supplies the request code and permissions that the result below
            // must echo back.
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)

            // The system's permission dialog pauses the activity; the user grants, and it resumes.
            scenario.moveToState(Lifecycle.State.STARTED)
            shadowOf(TestEnv.app).grantPermissions(CAMERA)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitForIdle()
            val barcodeView = activity.window.decorView.findBarcodeView()!!
            // The poll keeps draining the camera loopers until the camera is opened and sized.
            compose.waitUntil(5000) { idleAll(); barcodeView.previewSize != null }
            compose.waitForIdle()
            // No GPU draws the TextureView here, so the test gives it its surface.
            val textureView = barcodeView.getChildAt(0) as TextureView
            val texture = SurfaceTexture(0)
            textureView.setSurfaceTexture(texture)
            textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, textureView.width, textureView.height)
            // The preview becomes active only after the surface callback above has run on the
            // camera thread.
            compose.waitUntil(5000) { idleAll(); barcodeView.isPreviewActive }
            idleAll()
            // getCameraManager is called through reflection with isAccessible set; the
            // CameraManager gives the Camera whose shadow accepts preview frames.
            val cameraManager = CameraInstance::class.java.getDeclaredMethod("getCameraManager")
                .apply { isAccessible = true }.invoke(barcodeView.cameraInstance) as CameraManager
            val camera = shadowOf(cameraManager.camera)

            // A blank frame decodes to nothing, so the prompt stays on screen.
            camera.invokePreviewCallback(frame(barcodeView, null))
            idleAll()
            compose.waitForIdle()
            compose.onNodeWithText("Point your camera at a QR code or bar code").assertExists()

            camera.invokePreviewCallback(frame(barcodeView, "https://example.org/leap"))
            compose.waitUntil(5000) { idleAll(); compose.onAllNodesWithText("https://example.org/leap").fetchSemanticsNodes().isNotEmpty() }
            // A decoded code moves the screen from the prompt to its result, which shows the
            // scanned text.
            compose.onNodeWithText("Scanned Text").assertExists()
        }
    }
}
