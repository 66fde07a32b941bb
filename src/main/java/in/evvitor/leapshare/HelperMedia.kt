/*
 * Reads metadata and content of content-scheme Uris through the ContentResolver and copies the
 * content into app-private storage. copyFileInInternalDirectory drives the main path: it gets a
 * name from fileName, which tries several columns through columnVal, makes it a single path
 * segment with localFileName, sizes the source with getFileSizeFromFD, creates the target under
 * filesDir, then streams the bytes while reporting progress. The lookup helpers catch exceptions,
 * log them, and return 0, false, null or a placeholder name instead of throwing.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HelperMedia {




    //for only content uri
    fun getFileSizeFromFD(context: Context, fileUri: Uri): Long {
        try {
            val fileDescriptor: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(fileUri, "r")
            // use closes the descriptor after reading statSize. A null descriptor, like any
            // exception, yields 0.
            return fileDescriptor?.use { it.statSize } ?: 0L
        } catch (e: Exception) {
            log(exp = e, tag = "file_size_from_fd")
            return 0L
        }
    }


    /**
     * Returns true only when the query returns at least one row and the columns include
     * document_id or _id. An empty cursor returns false even if those columns exist, because
     * moveToFirst gates the check.
     */
    fun containId(contentUri:Uri, context: Context): Boolean {
        try {
            val cursor = context.contentResolver.query(contentUri, null, null, null)
            cursor?.use {
                if (cursor.moveToFirst()) {
                    val columnNames: Array<String> = cursor.columnNames
                    return columnNames.contains("document_id") || columnNames.contains("_id")
                }
            }
            return false
        } catch (e:Exception) {
            log(exp = e, tag = "contain_id")
            return false
        }
    }


    /**
     * Tries _display_name, then the last segment of _data, then title with a warning suffix. Each
     * attempt runs a fresh query through columnVal, and blank values fall through to the next. For
     * example, a _data value of "/storage/x/a.jpg" gives "a.jpg".
     */
    fun fileName(context: Context, fileUri: Uri): String {
        try {
            val displayName: String? = columnVal(
                context,
                fileUri,
                mediaColumnName = "_display_name"
            )
            if (!displayName.isNullOrBlank()) {
                return displayName
            }

            val path: String? = columnVal(context, fileUri, mediaColumnName = "_data")
            if (!path.isNullOrBlank()) {
                return path.substringAfterLast("/")
            }

            val title: String? = columnVal(
                context,
                fileUri,
                mediaColumnName = "title"
            )
            if (!title.isNullOrBlank()) {
                return "${title} _please_rename_extension_to_its_original_name_to_open_file.data"
            }
        }catch (e:Exception){
            log(e,"fileName")
        }

        // Fallback if all else fails.
        return "please_rename_this_file_to_its_original_name_to_view_it_content.data"
    }

    fun columnVal(context: Context, fileUri: Uri, mediaColumnName:String): String? {

        try {
            context.contentResolver.query(fileUri, null, null, null, null).use { cursor ->
                // cursor.moveToFirst() returns false if the cursor has 0 rows.  Very handy for
                // "if there's anything to look at, look at it" conditionals.
                if (cursor != null && cursor.moveToFirst()) {
                    // If the column is absent the index is -1. Any exception that follows is
                    // caught below and yields null.
                    val index: Int = cursor.getColumnIndex(mediaColumnName)

                    val type: Int = cursor.getType(index)
                    // Integers and floats are returned as text. Blob and null fields return null.
                    when (type) {
                        Cursor.FIELD_TYPE_STRING -> return cursor.getString(index)
                        Cursor.FIELD_TYPE_INTEGER -> return cursor.getLong(index).toString()
                        Cursor.FIELD_TYPE_FLOAT -> return cursor.getFloat(index).toString()
                        else -> return null
                    }
                }
            }
        }catch (e:Exception){
            log(exp = e, tag = "columnVal")
            return null
        }
        return null
    }


    @Throws(FileNotFoundException::class)
    suspend fun copyFileInInternalDirectory(
        context: Context,
        contentUri: Uri,
        internalDir:String,
        copyUpdate:suspend (Float) -> Unit
    ): File{
        // localFileName keeps only the text after the last slash, so dir.resolve below receives a
        // single path segment.
        val fileName = localFileName(fileName(context = context, fileUri = contentUri))
        val fileSize = getFileSizeFromFD(context, contentUri)

        // createDirectory creates only this last level under filesDir.
        val dir = Paths.get(context.filesDir.toString(),internalDir)

        if(!Files.exists(dir)){
            withContext(Dispatchers.IO){
                Files.createDirectory(dir)
            }
        }
        var file = dir.resolve(fileName)
        // An existing file is never overwritten. A name built by HelperValidate.addCurrentTime is
        // created instead, and createFile throws if that name also exists.
        if(!Files.exists(file)){
            withContext(Dispatchers.IO){
                file = Files.createFile(file)
            }
        }else{
            withContext(Dispatchers.IO){
                file = Files.createFile(dir.resolve(HelperValidate.addCurrentTime(fileName)))
            }
        }

        // If the resolver returns no stream, the empty file created above is closed and returned
        // as is.
        val inputStream = context.contentResolver.openInputStream(contentUri)
        val outputStream = withContext(Dispatchers.IO){
            Files.newOutputStream(file)
        }

        if (inputStream != null) {
            inputStream.use { input ->
                outputStream.use { output ->
                    HelperFiles.copyFileWithProgress(input, output, fileSize) {
                        copyUpdate(it)
                    }
                }
            }
        } else {
            outputStream.close()
        }

        return file.toFile()
    }

    private fun localFileName(name: String): String {
        // For example, "/a/b.txt " becomes "b.txt". An empty result, ".", or ".." gets the
        // placeholder name, because they do not name a regular file inside dir.
        val base = name.substringAfterLast('/').trim()
        return if (base.isEmpty() || base == "." || base == "..") {
            "please_rename_this_file_to_its_original_name_to_view_it_content.data"
        } else {
            base
        }
    }

    /**
     * Writes each column of the first row to the debug log under the tag myLog. Blob and null
     * fields print as null.
     */
    fun logAllColumns(context: Context, fileUri: Uri) {
        try {
            context.contentResolver.query(fileUri, null, null, null).use { cursor ->
                // cursor.moveToFirst() returns false if the cursor has 0 rows.  Very handy for
                // "if there's anything to look at, look at it" conditionals.
                if (cursor != null && cursor.moveToFirst()) {

                    val columns: Array<String> = cursor.getColumnNames()

                    for (column in columns) {
                        val index: Int = cursor.getColumnIndex(column)
                        val type: Int = cursor.getType(index)
                        var output: String? = null
                        when (type) {
                            Cursor.FIELD_TYPE_STRING -> output = cursor.getString(index)
                            Cursor.FIELD_TYPE_INTEGER -> output = cursor.getLong(index).toString()
                            Cursor.FIELD_TYPE_FLOAT -> output = cursor.getFloat(index).toString()
                        }

                        Log.d("myLog","$column: $output")
                    }
                }
            }
        }catch(e:Exception){
            log(e,"log_all_columns")
        }
    }


}
