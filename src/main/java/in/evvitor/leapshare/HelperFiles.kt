/*
 * File and stream utilities: reading text from assets or files, recursive deletion, and two stream
 * copies that report progress. Both copy methods count bytes as they go and call back only when
 * Helper.hasIntervalPassed returns true, which throttles the updates. copyFile reports an integer
 * percent and copyFileWithProgress a fraction between 0 and 1, and both rely on fileSize being the
 * total byte count.
 */
package `in`.evvitor.leapshare

import android.content.Context

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HelperFiles {
    fun getTextFromAssetsFile(context: Context, fileName: String): String {
        try {
            val inputStream = context.assets.open(fileName)
            val buffer = ByteArray(8 * 1024)
            val bytes = ByteArrayOutputStream()
            var bytesRead: Int

            // read returns -1 at end of stream. The whole file is decoded at once with the default
            // charset, so no character is split between chunks.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                bytes.write(buffer, 0, bytesRead)
            }

            inputStream.close()
            return bytes.toString()
        } catch (e: IOException) {
            e.log("get_text_from_assets_file")
            // A fixed message is returned instead of throwing, so callers cannot tell it apart
            // from real file content.
            return "Something went wrong"
        }
    }

    fun getText(file: File): String {
        val text = StringBuilder()
        try {
            // Every line gets "\n" appended, so "\r\n" endings become "\n" and a trailing newline
            // is added even if the file had none.
            file.forEachLine { text.append(it).append("\n") }
        } catch (e: Exception) {
            // On failure, whatever lines were read so far are still returned.
            e.printStackTrace()
        }
        return text.toString()
    }

    /**
     * Deletes depth-first. Results from the children are ignored, so the return value only says
     * whether dir itself was removed. That fails if any child is left behind.
     */
    fun deleteDir(dir: File): Boolean {
        if (!dir.exists()) {
            return false
        }
        if (dir.isDirectory) {
            // listFiles returns null on an I/O error, and then nothing is deleted.
            val children: Array<out File> = dir.listFiles() ?: return false
            for (child in children) {
                deleteDir(child)
            }
        }
        return dir.delete()
    }

    @Throws(IOException::class)
    fun copyFile(input: InputStream, output: OutputStream, fileSize: Long, progress: (Int) -> Unit) {
        // Long keeps the count correct past Int range for files over 2 GB.
        var bytesCopied = 0L
        // The use blocks close both streams, including the caller's.
        input.buffered(BUFFER_SIZE).use { inputStream ->
            output.buffered(BUFFER_SIZE).use { outputStream ->
                val buffer = ByteArray(BUFFER_SIZE)
                var bytes = inputStream.read(buffer, 0, BUFFER_SIZE)
                while (bytes != -1) {
                    outputStream.write(buffer, 0, bytes)
                    bytesCopied += bytes

                    if (Helper.hasIntervalPassed()) {
                        // Multiplying before dividing keeps integer precision: 524288 bytes of
                        // 2097152 gives 100 * 524288 / 2097152 = 25.
                        val percentage = (100 * bytesCopied / fileSize).toInt()
                        progress(percentage)
                    }
                    bytes = inputStream.read(buffer, 0, BUFFER_SIZE)
                }
            }
        }
    }

    suspend fun copyFileWithProgress(inStream: InputStream, outStream: OutputStream, fileSize: Long, copyUpdate: suspend (Float) -> Unit) {
        val inChannel: ReadableByteChannel = Channels.newChannel(inStream)
        val outChannel: WritableByteChannel = Channels.newChannel(outStream)

        val bufferSize = 1024 * 1024
        // A direct 1 MiB buffer is reused for every read and write.
        val buffer = ByteBuffer.allocateDirect(bufferSize)

        var bytesCopied = 0L
        withContext(Dispatchers.IO) {
            // After end of stream the loop keeps going while the buffer still holds unwritten
            // bytes, so the tail gets written.
            while (inChannel.read(buffer) != -1 || buffer.position() > 0) {
                // flip switches the buffer to draining. compact then moves any unwritten remainder
                // to the front, so the next read appends after it.
                buffer.flip()
                val bytesWritten = outChannel.write(buffer)
                buffer.compact()

                bytesCopied += bytesWritten.toLong()
                if (Helper.hasIntervalPassed()) {
                    // For example, 3 MiB copied of 12 MiB reports 0.25.
                    copyUpdate(bytesCopied.toFloat() / fileSize)
                }
            }
            // Closing a channel from Channels.newChannel also closes the stream it wraps.
            inChannel.close()
            outChannel.close()
        }
    }
}
