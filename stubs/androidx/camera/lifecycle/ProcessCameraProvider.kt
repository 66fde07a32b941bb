// Stand-in for CameraX's ProcessCameraProvider (camera-lifecycle): there is no camera here. Binding keeps the
// use cases until the lifecycle owner is destroyed; the camera takes no pictures of its own. A run hands it one
// with showToCamera(picture): each bound ImageAnalysis's analyzer gets it as a frame, on the analyzer's
// executor. The analyzer and executor that ImageAnalysis.setAnalyzer keeps are read by reflection, since
// CameraX hands frames on through package internals (and converts them with native code) that do not run here.
// This class has the library's name, so its compiled class replaces the one the build unpacks from the AAR.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.UseCase
import androidx.camera.core.impl.TagBundle
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/**
 * Binding checks neither the camera selector nor the calling thread, and getInstance ignores the
 * context and returns a future that is already complete, whereas CameraX throws when no camera
 * matches or when it is called off the main thread.
 */
class ProcessCameraProvider private constructor() {
    private val boundUseCases = mutableListOf<UseCase>()

    // No camera, so no Camera object is handed back.
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        boundUseCases += useCases
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) boundUseCases -= useCases.toSet()
        })
    }

    fun showToCamera(picture: Bitmap) {
        for (analysis in boundUseCases.filterIsInstance<ImageAnalysis>()) {
            val executor = subscribed<Executor>(analysis, "mSubscribedAnalyzerExecutor") ?: continue
            val analyzer = subscribed<ImageAnalysis.Analyzer>(analysis, "mSubscribedAnalyzer") ?: continue
            executor.execute { analyzer.analyze(Frame(picture)) }
        }
    }

    private fun <T> subscribed(analysis: ImageAnalysis, field: String): T? =
        @Suppress("UNCHECKED_CAST")
        (ImageAnalysis::class.java.getDeclaredField(field).apply { isAccessible = true }.get(analysis) as T?)

    /**
     * Unlike CameraX frames, close does nothing and there are no planes, so only toBitmap gives
     * pixels.
     */
    private class Frame(private val picture: Bitmap) : ImageProxy {
        private var cropRect = Rect(0, 0, picture.width, picture.height)
        private val imageInfo = ImmutableImageInfo.create(TagBundle.emptyBundle(), System.nanoTime(), 0, Matrix(), 0)
        override fun close() {}
        override fun getCropRect() = cropRect
        override fun setCropRect(rect: Rect?) { cropRect = rect ?: Rect(0, 0, picture.width, picture.height) }
        override fun getFormat() = PixelFormat.RGBA_8888
        override fun getHeight() = picture.height
        override fun getWidth() = picture.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImageInfo(): ImageInfo = imageInfo
        override fun getImage(): Image? = null
        override fun toBitmap(): Bitmap = picture
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
