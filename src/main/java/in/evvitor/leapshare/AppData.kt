package `in`.evvitor.leapshare

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

/**
 * Mutable app state shared across screens. Lists start empty and isAppOpenedByOtherApps starts
 * false.
 */
data class AppData(
    var selectedFilesUri: List<Uri> = emptyList(),
    var fileDataList: MutableList<FileData> = mutableListOf(),
    var urisOfFilesToMoveToSecureFolder: MutableList<Uri> = mutableListOf(),
    var receiveFromPhoneLink : String = "http://192.168.1.5:8080",
    var isAppOpenedByOtherApps: Boolean = false,
) {
    sealed class Stat {
        object IsLoading : Stat()
        data class Loading(val progress: Float) : Stat()
        data class Success(val data: List<FileData>) : Stat()
        data class Error(val msg: String?) : Stat()
    }

    data class ServerData(val totalConnected: Int = 0)

    private val serverData = MutableStateFlow(ServerData())
    private val connectedDevices = mutableSetOf<String>()

    /**
     * Gives each file in fileDataList its id (its index, which SendServer's links use), reporting
     * progress per file; an empty list ends in Error("please-select-some-files").
     */
    val selectFileAndSendData: Flow<Stat>
        get() = flow {
            emit(Stat.IsLoading)
            if (fileDataList.isEmpty()) {
                emit(Stat.Error("please-select-some-files"))
                return@flow
            }
            fileDataList.forEachIndexed { index, fileData ->
                fileData.fileId = index
                emit(Stat.Loading((index + 1f) / fileDataList.size))
            }
            emit(Stat.Success(fileDataList.toList()))
        }

    /** totalConnected counts the distinct addresses that reached the send server since it started. */
    fun getServerData(): StateFlow<ServerData> = serverData

    /** SendServer reports each request's address; null starts a new count. */
    @Synchronized
    fun onServerRequest(remoteIp: String?) {
        if (remoteIp == null) connectedDevices.clear() else connectedDevices.add(remoteIp)
        serverData.value = ServerData(connectedDevices.size)
    }
}
