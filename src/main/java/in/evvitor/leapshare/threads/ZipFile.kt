/*
 * Builds one uncompressed zip of the given content URIs in the app's files directory and publishes
 * a percent progress as bytes are written. run opens the output and, for each file, first calls
 * getNewEntry, which reads the whole file to work out its CRC32, then reads it again to copy its
 * bytes. entryNames is shared across those calls to keep entry names unique. progress ends at 100
 * on success or -100 on any exception.
 */
package `in`.evvitor.leapshare.threads

import android.content.Context

import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 512 KiB, used for every buffered stream and read array here.
 */
private const val BUFFER = 512*1024

class ZipFile(
    private val fileDataList: List<FileData>,
    private val context: Context
) : Runnable {

    /**
     * Sum of the declared sizes, used as the denominator of progress.
     */
    private val totalFileSize = fileDataList.sumOf { it.size }

    /**
     * Volatile so a thread polling progress sees the worker thread's writes.
     */
    @Volatile var progress = 0
        private set

    /**
     * Every entry name used so far, including prefixed ones.
     */
    private val entryNames = mutableSetOf<String>()

    override fun run() {
        try {
            val zippedFile = createZippedFileIfNotExist(context)
            zippedFile?.let { FileOutputStream(it) }.use { fileOutputStream ->
                BufferedOutputStream(
                    fileOutputStream,
                    BUFFER
                ).use { bufferedOutputStream ->
                    ZipOutputStream(
                        bufferedOutputStream
                    ).use { zipOutputStream ->
                        zipOutputStream.setMethod(ZipOutputStream.STORED)
                        // Long because it is multiplied by 100 before the division.
                        var totalTransferred = 0L
                        for (fileData in fileDataList) {
                            context.contentResolver.openInputStream(fileData.uri)?.use { input ->
                                BufferedInputStream(input, BUFFER).use { origin ->
                                    zipOutputStream.putNextEntry(getNewEntry(fileData))
                                    val data = ByteArray(BUFFER)
                                    var count: Int
                                    while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                                        zipOutputStream.write(data, 0, count)
                                        totalTransferred += count
                                        // Multiplying first keeps integer division from flooring
                                        // to 0, e.g. 30 MB sent of 120 MB gives 100*30/120 = 25.
                                        progress = (100 * totalTransferred / totalFileSize).toInt()
                                    }
                                }
                            }
                            zipOutputStream.closeEntry()
                        }
                    }
                }
            }
            // Set only after the streams close, when the zip is complete on disk.
            progress = 100
        } catch (e: Exception) {
            // -100 tells a caller polling progress that the zip failed, as CopyFile does.
            progress = -100
            log(e, "ThreadZipFile.run")
        }
    }

    private fun getNewEntry(fileData: FileData): ZipEntry {
        // A name already in the zip (same-named files from different folders) gets the file's id in front.
        val name = if (entryNames.add(fileData.name)) fileData.name else "${fileData.fileId}_${fileData.name}"
        // Records the prefixed name so a later clash is also detected.
        entryNames.add(name)
        val ze = ZipEntry(name)
        val crc = CRC32()
        context.contentResolver.openInputStream(fileData.uri)?.use { input ->
            BufferedInputStream(input, BUFFER).use { origin ->
                val data = ByteArray(BUFFER)
                var count: Int
                while (origin.read(data, 0, BUFFER).also { count = it } != -1)
                    crc.update(data, 0, count)
            }
        }
        // STORED entries must carry size and CRC before putNextEntry, and the bytes written must
        // match them or ZipOutputStream throws.
        ze.size = fileData.size
        ze.crc = crc.value
        return ze
    }

    private fun createZippedFileIfNotExist(context: Context): File? {
        try {
            // Same name every run; FileOutputStream overwrites an existing file.
            val zippedFile = File(context.filesDir, "leapShare.zip")
            if (zippedFile.exists()) return zippedFile
            else if (zippedFile.createNewFile()) return zippedFile
        } catch (e: Exception) {
            log(e, "create_zipped_file_if_not_exist")
        }
        // Null when creation fails or throws.
        return null
    }
}
