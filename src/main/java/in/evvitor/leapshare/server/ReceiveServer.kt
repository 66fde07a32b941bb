/*
 * Receives files over HTTP on the shared Server. The root serves index.html, and /upload parses a
 * multipart request, copies each part named fileName into a file made by
 * HelperApp.createFileInLeapDir, and reports every stage to the ReceiverListener. The uris saved
 * by the latest upload stay available through getDownloadedFilesUri.
 */
package `in`.evvitor.leapshare.server

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import fi.iki.elonen.NanoFileUpload
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse

import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperFiles
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.log

import java.io.IOException

import org.apache.commons.fileupload.FileItem
import org.apache.commons.fileupload.ProgressListener
import org.apache.commons.fileupload.disk.DiskFileItemFactory

class ReceiveServer(private val context: Context, private val receiverListener: ReceiverListener) {

    private val downloadedFilesUriList = mutableListOf<Uri>()

    /**
     * Returns the live list itself, so its contents change when a later upload runs.
     */
    fun getDownloadedFilesUri(): List<Uri> {
        return downloadedFilesUriList
    }

    @Throws(IOException::class)
    fun start() {
        Server.stopServerIfAlive()
        appData.urisOfFilesToMoveToSecureFolder.clear()
        Server.createServer = { session -> server(session) }
        Server.start()
    }

    private fun server(session: NanoHTTPD.IHTTPSession?): NanoHTTPD.Response {
        try {

            return when (session?.uri.toString()) {
                "/" ->
                    newFixedLengthResponse(HelperFiles.getTextFromAssetsFile(context, "index.html"))
                "/upload" -> {
                    receiverListener.fileDownloadingStarted()
                    val upload = NanoFileUpload(DiskFileItemFactory())
                    upload.progressListener = ProgressListener { pBytesRead: Long, pContentLength: Long, _: Int ->
                        if(Helper.hasIntervalPassed()) {
                            // Bytes are multiplied by 100 before dividing, so 2,500,000 of
                            // 10,000,000 gives 25 instead of truncating to 0.
                            val percent = (pBytesRead * 100 / pContentLength).toInt()
                            receiverListener.downloadProgress(percent)
                        }
                    }
                    // The whole request is read before copying starts, so downloadProgress covers
                    // the transfer and fileCopyProgress covers the copy that follows.
                    val files: List<FileItem> = upload.parseRequest(session)
                    downloadedFilesUriList.clear()
                    for (file in files) {
                        if (file.fieldName == "fileName") {
                            copyFileToDownloadFolder(file)
                        }
                    }
                    receiverListener.fileDownloadingEnded()
                    newFixedLengthResponse("Uploaded Successfully")
                }
                else -> {
                    newFixedLengthResponse("something went wrong")
                }
            }
        } catch (e: Exception) {
            Log.d("myLog", "server: ${e.message}")
            // A failure anywhere, including one rethrown from a copy, lands here.
            // fileDownloadingEnded is skipped, and files copied earlier in the request stay saved
            // and listed.
            receiverListener.responseFailed()
            return newFixedLengthResponse("Something went wrong")
        }

    }

    private fun copyFileToDownloadFolder(downloadedFile: FileItem){
        val fileName = downloadedFile.name
        val fileSize = downloadedFile.size

        receiverListener.fileCopying(fileName!!)

        try {
            downloadedFile.inputStream.use { inputStream ->

                val uri = HelperApp.createFileInLeapDir(fileName, context)!!

                // If no output stream can be opened, nothing is copied and the uri is not added to
                // the list.
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    HelperFiles.copyFile(
                        inputStream!!,
                        outputStream,
                        fileSize
                    ) { percent -> receiverListener.fileCopyProgress(percent) }

                    val contentValues = ContentValues()
                    // Setting IS_PENDING to 0 after writing makes the entry visible to other apps.
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    context.contentResolver.update(uri, contentValues, null, null)

                    downloadedFilesUriList.add(uri)
                }
            }

        } catch (e: Exception) {
            log(e, "copyFileToDownloadFolder")
            // Rethrowing stops the loop, so later parts of the same request are not copied.
            throw e
        } finally {
            // The part's temporary storage is released whether or not the copy succeeded.
            downloadedFile.delete()
        }
    }

}
