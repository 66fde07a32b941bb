package `in`.evvitor.leapshare

import android.net.Uri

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
)
