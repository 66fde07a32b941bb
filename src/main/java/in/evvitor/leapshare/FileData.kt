/*
 * Describes one file by its uri; until filled in, it has id 0, size 0, type File and no thumbnail.
 */
package `in`.evvitor.leapshare

import android.net.Uri

data class FileData(
    val uri: Uri,
    var name: String,
    var fileId: Int = 0,
    var size: Long = 0,
    var type: FileType = FileType.File,
    var thumbnail: ByteArray? = null
)
