/*
 * Builds FileData records from content URIs and finds a known file again, first through MediaStore
 * by exact display name and size, then through its stored URI, then through a copy in the app's
 * internal "leapshare" folder. It creates target files either in that internal folder or in
 * MediaStore Downloads under "Leap Share Drive". MediaStore entries are inserted with IS_PENDING 1
 * and stay hidden until updateFileInLeapDir or a second update sets it to 0. Internal paths go
 * through resolveInside so a received name cannot leave its base folder. It also draws and saves
 * QR codes, decides when to ask for an app rating, and extracts zip archives into the drive with
 * progress callbacks.
 */
package `in`.evvitor.leapshare

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.core.database.getStringOrNull
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.apache.commons.io.input.CountingInputStream
import kotlin.io.path.outputStream
import org.apache.tika.Tika

object HelperApp {

    /**
     * Reads the first row the provider returns for the URI. A null cursor or an empty result gives
     * null. A missing DISPLAY_NAME column throws, which the catch logs and turns into null. The
     * file type is then derived from the name alone.
     */
    fun newFileData(context: Context, fileUri: Uri): FileData? {
        try {
            val contentResolver = context.contentResolver
            val cursor = contentResolver.query(fileUri, null, null, null)
            cursor?.let {
                // An empty cursor is closed here because the early return skips the close further
                // down.
                if (!it.moveToFirst()) {
                    cursor.close()
                    return null
                }
                val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                val name = if (displayNameIndex != -1) it.getString(displayNameIndex) else {
                    cursor.close()
                    throw Exception("file Name error")
                }
                // A missing or null SIZE column falls back to HelperMedia.getFileSizeFromFD, so
                // providers that do not report a size still give a value.
                val size = if (sizeIndex != -1 && !it.isNull(sizeIndex)) cursor.getLong(sizeIndex) else HelperMedia.getFileSizeFromFD(context, fileUri)
                return FileData(fileUri, name, 0, size, getFileType(name)).let { f ->
                    cursor.close()
                    f
                }
            }
        } catch (e: Exception) {
            log(e , "failed to create new data file $fileUri")
        }
        return null
    }

    /**
     * Follows the same steps as newFileData and gives the same result, or null, for the same URI.
     */
    fun createFileData(context: Context, fileUri: Uri): FileData? {
        try {
            val cursor = context.contentResolver.query(fileUri, null, null, null)
            cursor?.let {
                if (!it.moveToFirst()) {
                    cursor.close()
                    return null
                }
                val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
                val name = if (displayNameIndex != -1) it.getString(displayNameIndex) else {
                    cursor.close()
                    throw Exception("file Name error")
                }
                val size = if (sizeIndex != -1 && !it.isNull(sizeIndex)) cursor.getLong(sizeIndex) else HelperMedia.getFileSizeFromFD(context, fileUri)
                return FileData(fileUri, name, 0, size, getFileType(name)).let { f ->
                    cursor.close()
                    f
                }
            }
        } catch (e: Exception) {
            log(e , "failed to create new data file $fileUri")
        }
        return null
    }

    // path = <context.filesDir>/internalDir
    // out put = <context.filesDir>/internalDir/fileData.name
    fun getNewFileOutputStream(context: Context, fileData: FileData, internalDir: String): OutputStream {
        // Only the last folder level is created, so filesDir must already exist for
        // Files.createDirectory to succeed.
        val path = Paths.get(context.filesDir.toString(), internalDir)
        if (!Files.exists(path)) {
            Files.createDirectory(path)
        }
        // A name such as "../x" or "" is rejected here instead of writing outside the folder.
        val filePath = resolveInside(path, fileData.name)
            ?: throw IllegalArgumentException("Invalid file name: ${fileData.name}")
        // On a name clash the name from HelperValidate.addCurrentTime is used. Files.createFile
        // throws if that name also exists, so no existing file is ever overwritten.
        return if (Files.exists(filePath)) {
            val timedName = HelperValidate.addCurrentTime(fileData.name)
            val timedPath = resolveInside(path, timedName)
                ?: throw IllegalArgumentException("Invalid file name: $timedName")
            Files.createFile(timedPath).outputStream()
        } else {
            Files.createFile(filePath).outputStream()
        }
    }

    /**
     * Normalizes both paths so that ".." segments are resolved before the prefix test. With base
     * /f/leapshare, the name "a/b.txt" gives /f/leapshare/a/b.txt. "../x" gives /f/x and returns
     * null. "" or "." gives the base itself, which is excluded so the folder can never stand in
     * for a file.
     */
    private fun resolveInside(base: Path, name: String): Path? {
        val root = base.normalize()
        val resolved = root.resolve(name).normalize()
        return if (resolved.startsWith(root) && resolved != root) resolved else null
    }

    /**
     * Tika.detect with only a name looks at the extension, not the content. For example,
     * "clip.mp4" maps to video/mp4 and so to Video. An unknown extension yields a non-media type
     * and falls to File. The substring tests run in order, so the first match wins.
     */
    fun getFileType(fileName: String): FileType {
        val mimeType = Tika().detect(fileName)
            return when {
            mimeType.contains("image") -> {
                FileType.Image
            }
            mimeType.contains("video") -> {
                FileType.Video
            }
            mimeType.contains("audio") -> {
                FileType.Audio
            }
            else -> FileType.File
        }
    }

    // return the uri of the file whose name and size match with fileData
    fun searchFile(fileData: FileData, mediaStoreUri: Uri, context: Context): Uri? {
        // Scans every row of the collection and returns the first whose DISPLAY_NAME equals
        // fileData.name exactly and whose descriptor size equals fileData.size. A missing column
        // makes getColumnIndexOrThrow throw, and nothing here catches it.
        val cursor = context.contentResolver.query(mediaStoreUri, null, null, null) ?: return null

        cursor.use {
            val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)

            while (cursor.moveToNext()) {
                val displayName = cursor.getStringOrNull(displayNameColumn)

                // Check if the file name matches
                displayName?.let {
                    if (fileData.name == it) {
                        // Build the URI for the file
                        val id = cursor.getLong(idColumn)
                        val uri = ContentUris.withAppendedId(mediaStoreUri, id)

                        // Check if the file size matches
                        val size = HelperMedia.getFileSizeFromFD(context, uri)
                        // Comparing sizes tells apart different files that share a name.
                        if (fileData.size == size) {
                            return uri
                        }
                    }
                }
            }
        }
        return null
    }

    fun searchFileInAllMedia(fileData: FileData, context: Context): Uri? {
        // The collections are searched in this order and the first hit is returned. The general
        // Files collection comes last, so it only finds what the typed collections did not.
        val mediaStoreUris = arrayOf(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Files.getContentUri("external") // For general files
        )
        for (uri in mediaStoreUris) {
            val foundUri = searchFile(fileData, uri, context)
            if (foundUri != null) {
                return foundUri
            }
        }
        return null
    }

    /**
     * Tries three sources in turn: a MediaStore match by name and size, then the stored URI if
     * HelperMedia.containId accepts it, then the stored URI if its DATA column points at the media
     * photo picker provider. Null means none applied.
     */
    fun getValidContentUri(fileData: FileData, context: Context): Uri? {
        val searchedUri = searchFileInAllMedia(fileData, context)
        if (searchedUri != null) {// 1. File found by name and size in the media store
            return searchedUri
        } else {
            if (HelperMedia.containId(fileData.uri , context))// this id is valid by all media store
                return fileData.uri
            val columnVal = HelperMedia.columnVal(context, fileData.uri, MediaStore.MediaColumns.DATA)
            if (columnVal != null && columnVal.contains("com.android.providers.media.photopicker"))
                return fileData.uri
        }
        return null
    }

    fun isFileAvailableInInternalStorage(fileData: FileData, context: Context): Boolean {
        // Counts as available only when the internal copy exists and its length equals the
        // expected size, so a partly written copy is not accepted.
        val file = resolveInside(Paths.get(context.filesDir.toString(), "leapshare"), fileData.name)?.toFile()
            ?: return false
        if (file.exists() && file.length() == fileData.size)
            return true
        return false
    }

    fun isFileAvailableThroughContentUri(fileData: FileData, context: Context): Boolean {
        return getValidContentUri(fileData, context) != null
    }

    /**
     * An existing file with that name is returned as it is, not emptied. A bad name, a failed
     * folder or file creation, or any exception gives null.
     */
    fun createFileInInternalLeapShareDir(fileName: String, context: Context): File? {
        return try {
            val leapShareDir = File(context.filesDir, "leapshare")
            if (leapShareDir.exists()) {
                val file = resolveInside(leapShareDir.toPath(), fileName)?.toFile() ?: return null
                if (file.exists() || file.createNewFile()) file else null
            } else {
                if (leapShareDir.mkdir()) {
                    val file = resolveInside(leapShareDir.toPath(), fileName)?.toFile() ?: return null
                    if (file.createNewFile()) file else null
                } else null
            }
        } catch (e: Exception) {
            log(e , "create_file_in_internal_leap_share_dir")
            null
        }
    }

    /**
     * The folder argument is appended directly to "Download/Leap Share Drive", so it must be empty
     * or start with "/", for example "/docs". The entry stays pending until IS_PENDING is set to
     * 0.
     */
    fun createFileInLeapDir(fileName: String, context: Context, folder: String = ""): Uri? {// return the uri of file
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.IS_PENDING, 1)
            put(MediaStore.Images.Media.RELATIVE_PATH, "Download/Leap Share Drive$folder")
        }
        try {
            var leapShareUri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            // When the insert fails, or HelperValidate.stringContainingIncrement matches the name
            // the provider actually stored, a second insert is made with a time-stamped name.
            if (leapShareUri == null || HelperValidate.stringContainingIncrement(HelperMedia.fileName(context, leapShareUri))) {
                // The numbered entry is not used, so it is removed.
                leapShareUri?.let { context.contentResolver.delete(it, null, null) }
                val timedContentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, HelperValidate.addCurrentTime(fileName))
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Download/Leap Share Drive$folder")
                }
                leapShareUri =  context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, timedContentValues)
            }
            return leapShareUri
        } catch (e: Exception) {
            // On an exception the insert is retried with the first name and an empty
            // RELATIVE_PATH. Any failure of that retry is not caught and reaches the caller.
            log(e , "createFileInLeapDir")
            contentValues.apply {
                put(MediaStore.Images.Media.RELATIVE_PATH, "")
            }
            return context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        }
    }

    /**
     * Prefers a URI from getValidContentUri, then an internal copy of the right size, then the
     * stored URI as a last resort. The !! throws NullPointerException if the provider returns no
     * stream.
     */
    fun getValidateInputStreamForResponse(fileData: FileData, context: Context): InputStream {
        val uri = getValidContentUri(fileData, context)
        return if (uri != null) {
            context.contentResolver.openInputStream(uri)!!
        } else {
            val file = resolveInside(Paths.get(context.filesDir.toString(), "leapshare"), fileData.name)?.toFile()
            if (file != null && file.exists() && file.length() == fileData.size) {
                Files.newInputStream(file.toPath())
            } else {
                context.contentResolver.openInputStream(fileData.uri)!!
            }
        }
    }

    /**
     * Sets both the display name and IS_PENDING. Passing 0 makes a pending MediaStore entry
     * visible to other apps.
     */
    fun updateFileInLeapDir(fileName: String, uri: Uri, pending: Int,context: Context) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.IS_PENDING, pending)
        }
        context.contentResolver.update(uri, values, null, null)
    }

    /**
     * The matrix is encoded at 1000 by 1000, which sets the pixel size of the returned bitmap.
     */
    fun getQrCodeBitmap(text: String): Bitmap {
        val multiFormatWriter = MultiFormatWriter()
        // Generate QR code image in memory
        val bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, 1000, 1000)
        val barcodeEncoder = BarcodeEncoder()
        return barcodeEncoder.createBitmap(bitMatrix)
    }

    fun saveQrCodeToImageDirUsingMediaStore(bitmap: Bitmap, context: Context) {
        // Create file details
        val fileName = "QR_Code_${System.currentTimeMillis()}.jpg"
        // Using the current time in the name keeps repeated saves from clashing.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.IS_PENDING, 1)
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Leap Share QR Codes")
        }

        try {
            // Insert the empty image file into MediaStore
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)?.also { uri ->
                val outputStream = context.contentResolver.openOutputStream(uri)
                // Closed before the image is published, and on a failed compress too.
                outputStream?.use { os ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                }
                // Clearing first means the update below changes only IS_PENDING and leaves the
                // name and path as inserted.
                contentValues.clear()
                contentValues.apply {
                    put(MediaStore.Images.Media.IS_PENDING, 0)
                }
                context.contentResolver.update(uri, contentValues, null, null)
                // Toast.makeText needs a thread with a Looper, so this method has to be called
                // from one.
                Toast.makeText(context, "QR Code Saved", Toast.LENGTH_SHORT).show()
            }
        } catch (e : Exception){
            // If the insert returns null, nothing is written and no toast is shown.
            log(e , "create_file_in_leap_dir")
        }
    }

    /**
     * The result of mkdir is ignored, so the returned File may not exist if creation failed.
     */
    fun createLeapShareDirectory(context: Context): File {
        val leapShareDir = File(context.filesDir, "leapshare")
        if (!leapShareDir.exists()) {
            leapShareDir.mkdir()
        }
        return leapShareDir
    }

    /**
     * Asks only when no rating was given, the app has been opened at least 10 times, and at least
     * 10 days have passed since the last ask.
     */
    fun isAppRatingNeeded(context: Context) : Boolean {
        return if (AppStat.isAppRatingDone(context)) {
            false
        } else {
            if (AppStat.getAppOpenCount(context) < 10) {
                false
            } else {
                val lastAskedTime = AppStat.getLastAppRatingAskedTime(context)
                // 10 days is 864,000,000 ms, which fits in an Int. It is widened to Long for the
                // comparison with the difference.
                System.currentTimeMillis() - lastAskedTime >= 10 * 24 * 60 * 60 * 1000
            }
        }
    }

    /**
     * Unzips a zipped file from a given Uri and extracts its contents into the
     * Leap Share download directory.
     *
     * This function provides progress updates during the extraction process.
     *
     * @param zippedFileUri The source URI pointing to the .zip file.
     * @param context The application's context, required for accessing resources and directories.
     * @param updateProgress A callback function to report the extraction progress as an integer (0-100).
     * @param onUnZipCompleted A callback function that is invoked upon successful completion of the
     * extraction. It returns a list of the URIs of the newly created files.
     */
    fun unzipFile(
        zippedFileUri: Uri,
        context: Context,
        updateProgress: (Int) -> Unit,
        onUnZipCompleted: (List<Uri>) -> Unit
    ) {
        val urisOfUnzipFiles = mutableListOf<Uri>()
        // A size of 0 or less disables the interim progress reports below, but the final 100 is
        // still sent.
        val zipFileSize = HelperMedia.getFileSizeFromFD(context , zippedFileUri)

        context.contentResolver.openInputStream(zippedFileUri)?.use { inputStream ->
            // Bytes of the archive read so far
            val zippedBytes = CountingInputStream(inputStream)
            // Progress is measured on the compressed bytes pulled from the archive, not on the
            // bytes written for each entry.
            BufferedInputStream(zippedBytes).use { bufferedInputStream ->
                ZipInputStream(bufferedInputStream).use { zipInputStream ->
                    // Iterate through each entry (file/folder) in the zip archive
                    var entry: ZipEntry? = zipInputStream.nextEntry
                    // nextEntry returns null after the last entry, which ends the loop.
                    while (entry != null) {
                        // A folder entry makes no file; a file in a folder goes to that folder in the
                        // drive ("docs/a.txt" to Leap Share Drive/docs), with no ".." leaving it.
                        if (entry.isDirectory) {
                            entry = zipInputStream.nextEntry
                            continue
                        }
                        // For "a/./b/../c.txt" the file is "c.txt" and the folder is "/a/b/c". A
                        // ".." segment is dropped, not applied. A name with no slash gives an
                        // empty folder, which means the drive root.
                        val fileName = entry.name.substringAfterLast('/')
                        val folder = entry.name.substringBeforeLast('/', "").split('/')
                            .filter { it.isNotEmpty() && it != "." && it != ".." }.joinToString("") { "/$it" }

                        // Create the file in your desired directory
                        val uriOfFile = createFileInLeapDir(fileName, context, folder)!!

                        // Create the output stream for the current file entry
                        context.contentResolver.openOutputStream(uriOfFile)?.use { fos ->
                            BufferedOutputStream(fos).use { bos ->
                                val buffer = ByteArray(BUFFER_SIZE)
                                var bytesRead: Int
                                // Read and write data in chunks
                                while (zipInputStream.read(buffer, 0, BUFFER_SIZE)
                                        .also { bytesRead = it } != -1
                                ) {
                                    // zipInputStream.read returns only the current entry's bytes
                                    // and -1 at its end, so each output file gets exactly one
                                    // entry.
                                    bos.write(buffer, 0, bytesRead)
                                    // Progress is reported only when Helper.hasIntervalPassed()
                                    // returns true, which limits how often the callback runs, and
                                    // only when the archive's size is known.
                                    if (Helper.hasIntervalPassed() && zipFileSize > 0)
                                        // Multiplying by 100 before dividing keeps integer
                                        // precision: 5,242,880 bytes read of a 20,971,520-byte
                                        // archive gives 25.
                                        updateProgress((100 * zippedBytes.byteCount / zipFileSize).toInt())
                                }
                            }
                        }
                        // Runs after the streams are closed, so the file is published with its
                        // bytes complete. It also sets the display name back to the entry's file
                        // name.
                        updateFileInLeapDir(fileName, uriOfFile, 0, context)
                        // Close the current zip entry and move to the next one
                        zipInputStream.closeEntry()
                        // The URI is recorded even when openOutputStream returned null, and then
                        // that file stays empty.
                        urisOfUnzipFiles.add(uriOfFile)
                        entry = zipInputStream.nextEntry
                    }
                }
            }
        }
        // These callbacks also run when the archive could not be opened, in which case they report
        // an empty list. An exception thrown earlier skips both callbacks.
        updateProgress(100)
        onUnZipCompleted(urisOfUnzipFiles)
    }

}
