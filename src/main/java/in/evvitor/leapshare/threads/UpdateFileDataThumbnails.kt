/*
 * Builds a 100x100 PNG thumbnail for each FileData on a worker thread. It tries the content
 * resolver first, then falls back to Glide, then to a default icon.
 */
package `in`.evvitor.leapshare.threads

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.bumptech.glide.Glide
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.log
import java.io.ByteArrayOutputStream

class UpdateFileDataThumbnails(private val context: Context, private val files: List<FileData>)
    : Runnable {
    private var percentDone = 0F
    override fun run() {
        try {
            files.forEachIndexed { index, fileData ->
                setThumbnails(context, fileData)
                // After each file this holds the fraction of files before it: 4 files give 0,
                // 0.25, 0.5, 0.75, then 1 after the loop. An empty list goes straight to 1.
                percentDone = index.toFloat() / files.size
            }
            percentDone = 1F
        }catch (e: Exception){
            e.log("UpdateFileDataThumbnails")
        }
    }

    val isFinished: Boolean
        get() {
            return percentDone == 1F
        }


    private fun setThumbnails(context: Context, fileData: FileData) {
        // Fallback chain: loadThumbnail, then Glide on the URI, then Glide with the default
        // drawable. A failure in the last step escapes to run() and ends the loop.
        val bitmap = try {
            context.contentResolver.loadThumbnail(fileData.uri, Size(100, 100), null)
        } catch (e: Exception) {
            try {
                getBitmapFromGlide(context, fileData.uri)
            } catch (e2: Exception) {
                getBitmapFromGlide(context, Uri.EMPTY)
            }
        }
        val streamOut = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamOut)
        fileData.thumbnail = streamOut.toByteArray()
        streamOut.close()
    }

    private fun getBitmapFromGlide(
        context: Context,
        uri: Uri,
        defaultResourceId: Int = R.drawable.file_icon_text
    ): Bitmap {
        // submit().get() blocks the calling thread until Glide finishes loading the bitmap.
        return Glide
            .with(context)
            .asBitmap()
            .load(
                if (uri == Uri.EMPTY)
                    defaultResourceId
                else
                    uri
            )
            .override(100,100)
            .submit()
            .get()
    }
}
