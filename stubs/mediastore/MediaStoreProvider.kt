// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric does not have;
// runs and tests register it, e.g. Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media").
// Each inserted entry keeps its bytes in a file named by its id under the app's cache folder, its columns
// (_id, _display_name, _size, is_pending, relative_path) in memory. Collections as the app uses them:
// content://media/<volume>/downloads, images/media, video/media, audio/media and file (all entries);
// an entry is the collection's URI plus its id. The app passes no selection, so selections are ignored.
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

/**
 * Returns rows in insertion order whatever sort order is asked, and only these five columns when
 * the projection is null, whereas MediaStore sorts and returns every column.
 */
class MediaStoreProvider : ContentProvider() {
    private class Entry(val id: Long, val collection: String, val values: ContentValues)

    private val entries = linkedMapOf<Long, Entry>()
    private var nextId = 1000L
    private val dir by lazy { File(requireContext().cacheDir, "mediastore").apply { mkdirs() } }

    override fun onCreate() = true

    private fun file(id: Long) = File(dir, id.toString())
    private fun id(uri: Uri) = uri.lastPathSegment?.toLongOrNull()
    private fun entry(uri: Uri) = id(uri)?.let { entries[it] }
    /**
     * The type is always guessed from _display_name, and a mime_type given on insert is not read,
     * unlike MediaStore, whose getType answers the stored type.
     */
    private fun mimeType(e: Entry) =
        URLConnection.guessContentTypeFromName(e.values.getAsString(DISPLAY_NAME) ?: "") ?: "application/octet-stream"

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        entries[id] = Entry(id, uri.pathSegments.getOrElse(1) { "file" }, ContentValues(values ?: ContentValues()))
        file(id).writeBytes(ByteArray(0))
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val collection = uri.pathSegments.getOrElse(1) { "file" }
        // An image saved to Download shows in the Images collection too, as on a device.
        val rows = if (id(uri) != null) listOfNotNull(entry(uri)) else entries.values.filter {
            collection == "file" || it.collection == collection || mimeType(it).startsWith(collection.removeSuffix("s") + "/")
        }
        val columns = projection ?: arrayOf(ID, DISPLAY_NAME, SIZE, IS_PENDING, RELATIVE_PATH)
        return MatrixCursor(columns).apply {
            for (e in rows) addRow(columns.map { column ->
                when (column) {
                    ID -> e.id
                    SIZE -> file(e.id).length()
                    IS_PENDING -> e.values.getAsInteger(IS_PENDING) ?: 0
                    else -> e.values.get(column)
                }
            })
        }
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val e = entry(uri) ?: return 0
        values?.let { e.values.putAll(it) }
        return 1
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val e = entry(uri) ?: return 0
        entries.remove(e.id)
        file(e.id).delete()
        return 1
    }

    @Synchronized
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val e = entry(uri) ?: throw FileNotFoundException("No media entry $uri")
        return ParcelFileDescriptor.open(file(e.id), ParcelFileDescriptor.parseMode(mode))
    }

    @Synchronized
    override fun getType(uri: Uri): String? = entry(uri)?.let { mimeType(it) }

    private companion object {
        const val ID = "_id"
        const val DISPLAY_NAME = "_display_name"
        const val SIZE = "_size"
        const val IS_PENDING = "is_pending"
        const val RELATIVE_PATH = "relative_path"
    }
}
