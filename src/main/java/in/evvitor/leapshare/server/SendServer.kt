/*
 * Serves a fixed list of FileData over HTTP through the shared Server object. start() installs
 * server() as the request handler, starts the server, and starts a thread that fills in sizes and
 * thumbnails. server() routes each request by URI: the listing waits for that thread, then writes
 * a JSON file once and caches it. Single files are streamed directly, or first copied to internal
 * storage while the page polls a status endpoint. "Download all" starts a zip thread once, and its
 * progress and result come from separate endpoints, so the copy job and the zip and JSON flags are
 * state shared across requests.
 */
package `in`.evvitor.leapshare.server

import android.content.Context
import android.util.Base64

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator

import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse

import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperConvert
import `in`.evvitor.leapshare.HelperFiles
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.log
import `in`.evvitor.leapshare.threads.CopyFile
import `in`.evvitor.leapshare.threads.UpdateFileDataSize
import `in`.evvitor.leapshare.threads.UpdateFileDataThumbnails
import `in`.evvitor.leapshare.threads.ZipFile

import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

class SendServer(private val context: Context, private val fileDataList: List<FileData>) {

    /**
     * Built once from a snapshot copy of the list; the same instance is run by
     * responseDownloadAllFile and its progress read by /zipping_status.
     */
    private val zipFile = ZipFile(fileDataList.toList(),context)
    private val updateFileDataThread = Thread {
        updateFileData()
    }
    /**
     * Latest copy job, null until one is requested or when CopyFile returned null; the status
     * endpoint then answers -100.
     */
    private var copyFileToInternalStorage : CopyFile? = null
    private  var fileZippingDone = false
    private var jsonFileCreated = false

    companion object {
        /**
         * These two strings are the whole plain-text body returned by /prepare_file_download.
         */
        const val FILE_COPY_IS_NEEDED = "1"
        const val FILE_COPY_NOT_NEEDED = "0"
        /**
         * Free space that must remain after a single-file copy.
         */
        const val FILE_SIZE_512MB = 512 * 1024 * 1024L
    }

    fun start() {
        Server.stopServerIfAlive()
        // Must be assigned before Server.start(), since serve() calls this lateinit handler.
        Server.createServer = {server(it)}
        appData.onServerRequest(null)
        Server.start()
        // A Thread can be started only once, so a second start() on the same SendServer throws
        // IllegalThreadStateException here.
        updateFileDataThread.start()
        // Resetting these makes the listing JSON and the zip get produced anew for this run.
        jsonFileCreated = false
        fileZippingDone = false
    }

    private fun updateFileData() {
        UpdateFileDataSize(context, fileDataList).run()
        UpdateFileDataThumbnails(context, fileDataList).run()
    }


    private fun responseSendFile( encUri:String) =
        when {
            encUri.contains("/fs_IDx") -> {
                try {
                    // The file id follows the 7-character "/fs_IDx" prefix
                    val idText = encUri.substring(7)
                    // Example: "/fs_IDx12" gives "12" and id 12; non-numeric text throws
                    // NumberFormatException and lands in the catch below.
                    val id = idText.toInt()
                    // An unknown id falls back to the first file; an empty list makes first()
                    // throw, which the catch turns into the reload message.
                    val fileData =
                        fileDataList.firstOrNull { it.fileId == id } ?: fileDataList.first()

                    val inputStream =
                        HelperApp.getValidateInputStreamForResponse(fileData, context)

                    newFixedLengthResponse(
                        Response.Status.OK,
                        "*",
                        inputStream,
                        fileData.size
                    ).apply {
                        addHeader(
                            "Content-Disposition",
                            "attachment; filename=\"${fileData.name}\""
                        )
                        addHeader("Accept-Range", "bytes")
                        addHeader("Content-Transfer-Encoding", "binary");
                        addHeader("Cache-Control", "public")
                        // Overrides the "*" mime type passed to the constructor.
                        mimeType = "application/octet-stream"
                    }
                } catch (e: Exception) {
                    e.log("response file")
                    newFixedLengthResponse(
                        "Something went wrong kindly reload the page or restart the app "
                    )
                }

            }
            else -> newFixedLengthResponse("")
        }

    private fun responsePrepareFile(session: IHTTPSession) =
        try {
            val files: MutableMap<String, String> = HashMap()
            // NanoHTTPD stores a raw POST body under the key "postData"; the page sends the file
            // id as that body.
            session.parseBody(files)
            val postData  = files["postData"]
            if(!postData.isNullOrBlank()){
                // A non-numeric body throws here, and the catch answers FILE_COPY_NOT_NEEDED.
                val id = files["postData"]?.toInt()
                val fileData = fileDataList.find { it.fileId == id } ?: fileDataList.first()
                responsePrepareFileDownload(fileData)
            } else {
                newFixedLengthResponse( FILE_COPY_NOT_NEEDED)
            }
        } catch (e: Exception) {
            e.log("handle download responses")
            newFixedLengthResponse( FILE_COPY_NOT_NEEDED)
        }

    private fun responsePrepareFileDownload(file: FileData) =
        if (HelperApp.isFileAvailableThroughContentUri(file, context) || HelperApp.isFileAvailableInInternalStorage(file, context)) {
            newFixedLengthResponse( FILE_COPY_NOT_NEEDED)
        } else {
            // Example: with 2 GiB free the budget is 1.5 GiB, so a 1 GiB file is copied. If the
            // file does not fit, the leapshare directory and then leapShare.zip are deleted, with
            // a recheck after each; if it still does not fit, the answer is not-needed.
            if (file.size < Helper.getAvailableFreeSpace() - FILE_SIZE_512MB) {
                responseCopyFileToInternalStorage(file)
            } else {
                //Try to free storage space and check again
                HelperFiles.deleteDir(File(context.filesDir,"leapshare"))
                if(file.size < Helper.getAvailableFreeSpace() - FILE_SIZE_512MB){
                    responseCopyFileToInternalStorage(file)
                } else{
                    HelperFiles.deleteDir(File(context.filesDir,"leapShare.zip"))
                    if(file.size < Helper.getAvailableFreeSpace() - FILE_SIZE_512MB) {
                        responseCopyFileToInternalStorage(file)
                    } else {
                        newFixedLengthResponse( FILE_COPY_NOT_NEEDED)
                    }
                }
            }
        }

    /**
     * On success the copy runs on its own thread and the reply is "1"; the page then polls
     * /prepare_file_download_status.
     */
    private fun responseCopyFileToInternalStorage(file: FileData): Response =
        CopyFile.copyFileUsingFileData(file, context).let {
            copyFileToInternalStorage = it
            if (it == null) return newFixedLengthResponse( FILE_COPY_NOT_NEEDED)
            val thread = Thread(it)
            thread.start()
            newFixedLengthResponse( FILE_COPY_IS_NEEDED)
        }

    /**
     * Synchronized so concurrent /download_all requests cannot each start a zip thread; the flag
     * marks the thread as started, not finished, and completion is read from /zipping_status.
     */
    @Synchronized
    private fun responseDownloadAllFile() : Response {
        return  if(fileZippingDone){
            newFixedLengthResponse( "Zipped")
        }  else {
            // Keeps 1 GiB free. Example: with 3 GiB free the limit is 2 GiB, so 2.5 GiB of files
            // gives "Zipping failed".
            val availableFreeSpace = (Helper.getAvailableFreeSpace() - 1073741824) //1GB
            var totalSize = 0L
            fileDataList.forEach {
                totalSize += it.size
            }
            if(totalSize>availableFreeSpace){
                newFixedLengthResponse( "Zipping failed")
            } else{
                Thread(zipFile).start()
                fileZippingDone = true
                newFixedLengthResponse( "Zipped")
            }
        }
    }

    private fun responseZippedFile() = try {
        // A missing leapShare.zip makes newInputStream throw, which the catch answers with a
        // reload message.
        val zippedFile = File(context.filesDir, "leapShare.zip")
        val inputStream = Files.newInputStream(zippedFile.toPath())
        val fileSize = zippedFile.length()
        newFixedLengthResponse(
            Response.Status.OK,
            "*",
            inputStream,
            fileSize
        ).apply {
            addHeader(
                "Content-Disposition",
                "attachment; filename=\"${zippedFile.name}\""
            )
            addHeader("Accept-Range", "bytes")
            addHeader("Content-Transfer-Encoding", "binary");
            addHeader("Cache-Control", "public")
            mimeType = "application/octet-stream"
        }
    }catch (e: java.lang.Exception) {
        e.log("response zipped file")
        newFixedLengthResponse("Downloading failed please reload page")
    }

    private fun responseFilesAvailableForDownloadJson()  : Response {
        // Blocks until sizes and thumbnails are filled so the JSON includes them.
        updateFileDataThread.join()
        val path = Paths.get(context.filesDir.absolutePath, "json.txt")
        // Written at most once per start(); later requests reuse json.txt.
        if(!jsonFileCreated) {
            Files.newBufferedWriter(path).use { writer ->
                val jsonGenerator: JsonGenerator = JsonFactory().createGenerator(writer)
                writeJson(jsonGenerator, fileDataList)
                jsonGenerator.close()
            }
            jsonFileCreated = true
        }
        val inputStream = Files.newInputStream(path)
        val fileSize = Files.size(path)
        return newFixedLengthResponse(
            Response.Status.OK, "application/json", inputStream, fileSize
        ).apply {
            addHeader(
                "Content-Disposition",
                "attachment; filename=\"json.txt\""
            )
        }
    }

    /**
     * Produces {"files":[{"n","s","id","t"},…],"total_size":…}, with sizes as formatted strings
     * and thumbnails as unwrapped Base64.
     */
    private fun writeJson(jsonGenerator: JsonGenerator, fileDataList: List<FileData>) {
        jsonGenerator.writeStartObject()
        jsonGenerator.writeFieldName("files")
        jsonGenerator.writeStartArray()
        fileDataList.forEach {
            jsonGenerator.writeStartObject()
            jsonGenerator.writeStringField("n",it.name)
            jsonGenerator.writeStringField("s",HelperConvert.sizeToGBKbMb(it.size))
            jsonGenerator.writeStringField("id",it.fileId.toString())
            jsonGenerator.writeStringField("t",Base64.encodeToString(it.thumbnail, Base64.NO_WRAP))
            jsonGenerator.writeEndObject();
        }
        jsonGenerator.writeEndArray()
        // The total is summed from raw byte sizes before formatting.
        jsonGenerator.writeStringField("total_size",HelperConvert.sizeToGBKbMb(fileDataList.sumOf { it.size }))
        jsonGenerator.writeEndObject()
    }

    private fun server(session: IHTTPSession?): Response{
        // Every request reports the client address to appData; start() sends null first.
        session?.remoteIpAddress?.let { appData.onServerRequest(it) }
        return when (session?.uri) {
            "/" -> newFixedLengthResponse(HelperFiles.getTextFromAssetsFile(context, "download.html") )
            "/download_list" -> responseFilesAvailableForDownloadJson()
            "/prepare_file_download" -> responsePrepareFile(session!!)
            "/prepare_file_download_status" -> {
                if(copyFileToInternalStorage != null){
                    newFixedLengthResponse( copyFileToInternalStorage?.progress.toString())
                }else {
                    newFixedLengthResponse( "-100")
                }
            }
            "/download_zip_file" -> responseZippedFile()
            "/zipping_status" -> newFixedLengthResponse( zipFile.progress.toString())
            "/download_all" -> responseDownloadAllFile()
            else  -> responseSendFile(session?.uri.toString())
        }
    }
}
