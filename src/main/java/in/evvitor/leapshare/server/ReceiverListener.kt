/*
 * Upload callbacks from the receive server: start, copy name and progress, then end or failure.
 */
package `in`.evvitor.leapshare.server

interface ReceiverListener {

    fun fileDownloadingStarted()

    fun fileCopying(fileName: String)

    fun fileDownloadingEnded()

    fun fileCopyProgress(percent: Int)

    fun downloadProgress(percent: Int)

    fun responseFailed()
}
