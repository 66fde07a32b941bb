/*
 * Broad file categories; File is the default type in FileData.
 */
package `in`.evvitor.leapshare

enum class FileType{
    Image, Video, Audio, File
}
