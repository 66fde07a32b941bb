/*
 * Reloads the secure folder's file list into files with progress shown, and then moves any URIs
 * pending in appData into the folder. Status goes FileLoading, Nothing, FileSaving, Nothing as the
 * phases run. After a move it clears the pending list, shows a toast and reopens the folder screen
 * on the main dispatcher.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.appData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun moveFilesToSecureFolder(
    fileStatus: MutableState<SecureFolderScreen.Folder.FileStatus>,
    context: Context,
    files: MutableList<Pair<FileData, MutableState<Boolean>>>,
    progress: MutableFloatState,
    subHeading: MutableState<String>,
    navController: NavHostController
) {
    fileStatus.value = SecureFolderScreen.Folder.FileStatus.FileLoading
    SecureFolderScreen.Folder.loadFilesFromSecureFolder(context, files) {
        progress.floatValue = it
    }
    fileStatus.value = SecureFolderScreen.Folder.FileStatus.Nothing

    // With nothing pending, the function stops here: the list has been reloaded, but no toast is
    // shown and no navigation happens.
    if (appData.urisOfFilesToMoveToSecureFolder.isEmpty()) return

    fileStatus.value = SecureFolderScreen.Folder.FileStatus.FileSaving
    // Unlike the picker path, this call passes a positional true before the named callbacks.
    SecureFolderScreen.Folder.copyFilesToSecureFolder(
        context,
        appData.urisOfFilesToMoveToSecureFolder,
        true,
        fileNameBeingCopied = {
            subHeading.value = it
        },
        progressUpdate = {
            progress.floatValue = it
        }
    )
    fileStatus.value = SecureFolderScreen.Folder.FileStatus.Nothing
    // The pending list is cleared only after the copy returns, so a later call does not copy the
    // same URIs again.
    appData.urisOfFilesToMoveToSecureFolder.clear()
    withContext(Dispatchers.Main) { Toast.makeText(
        context,
        "Files successfully move to secure folder",
        Toast.LENGTH_LONG
    ).show() }
    // Popping before navigating puts the folder screen in place of the current destination.
    withContext(Dispatchers.Main) {
        navController.popBackStack()
        navController.navigate(SecureFolderScreen.Folder.Screen)
    }

}
