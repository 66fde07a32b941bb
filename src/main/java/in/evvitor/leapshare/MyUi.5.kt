package `in`.evvitor.leapshare

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.journeyapps.barcodescanner.BarcodeView
import kotlinx.coroutines.delay

object MyUi {

    // ============================================================================================================
    /*
        QR Code Scanner
    */
    @Composable
    fun QrCodeScanner(
        onQrCodeScanned: (String) -> Unit,
    ) {
        val isDecodeStarted = remember { mutableStateOf(false) }
        val barcodeView = remember { mutableStateOf<BarcodeView?>(null) }

        val modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)

        val factory = remember {
            { context: Context ->
                BarcodeView(context).apply {
                    // Starts the camera preview as soon as the view is created, before any decode
                    // callback is registered.
                    resume()
                    barcodeView.value = this
                    cameraSettings.requestedCameraId = 0
                    cameraSettings.isAutoFocusEnabled = true
                }
            }
        }

        // This lambda is rebuilt whenever a different onQrCodeScanned is passed in.
        val update = remember(onQrCodeScanned) {
            { qrCodeScanner: BarcodeView ->
                if (!isDecodeStarted.value) {
                    qrCodeScanner.decodeContinuous {
                        // Decoding is continuous, so this fires for every decode, and the same
                        // code can be reported more than once.
                        onQrCodeScanned(it.text)
                    }
                    isDecodeStarted.value = true
                }
            }
        }

        AndroidView(
            factory = factory,
            modifier = modifier,
            update = update
        )

    }

    // ============================================================================================================
    /*
     * Animated Icon
     */
    @Composable
    fun AnimatedIcon(
        drawableRes: Int,
        tint: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    ) {
        val animatedImageVector =
            AnimatedImageVector.animatedVectorResource(id = drawableRes)

        var isVisible by remember { mutableStateOf(false) }
        // Start the vector animation once the icon is first composed
        LaunchedEffect(Unit) {
            // Flipping atEnd from false to true after the first frame plays the vector animation
            // forward once.
            isVisible = true
        }
        Icon(
            painter = rememberAnimatedVectorPainter(
                animatedImageVector = animatedImageVector,
                atEnd = isVisible,
            ),
            contentDescription = "Timer",
            tint = tint,
        )
    }

    // ============================================================================================================
    /*
     * Tips
     */
    @Composable
    fun Tips(
        modifier: Modifier = Modifier,
        tips: List<String>,
    ) {
        val tip = remember { mutableStateOf("Do not close app during file sharing") }
        // Rotate through the given tips
        LaunchedEffect(Unit) {
            var index = 0
            // Keyed on Unit, the loop keeps the list from first composition and runs until the
            // effect is cancelled. An empty list skips it and the default tip stays.
            while (tips.isNotEmpty()) {
                // The first tip replaces the default text only after 3 seconds.
                delay(3000)
                // The modulo wraps the index. With 3 tips, index 4 shows tips[1].
                tip.value = tips[index % tips.size]
                index++
            }
        }
        Box(
            modifier = modifier.fillMaxWidth()
        ) {
            // New text slides in from above, and the old text slides out downward.
            AnimatedContent(
                targetState = tip.value,
                transitionSpec = {
                    ContentTransform(
                        targetContentEnter = slideInVertically(
                            animationSpec = spring(stiffness = 50f)
                        ) { -it },
                        initialContentExit = slideOutVertically { it },
                    )
                },
                label = "",
            ) {
                Text(
                    text = it,
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    modifier = Modifier
                        .fillMaxWidth()
                )
            }
        }
    }

    object Ads

}
