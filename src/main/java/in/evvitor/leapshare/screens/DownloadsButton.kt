/*
 * Shows a folder icon button whose click opens the system downloads list by starting
 * DownloadManager's view-downloads activity from the given context.
 */
package `in`.evvitor.leapshare.screens

import android.app.DownloadManager
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.Composable

import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R

@Composable
fun DownloadsButton(context: Context) {
    MyUi.Button.Icon(iconRes = R.drawable.rounded_folder_open_24) {
        context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
    }
}
