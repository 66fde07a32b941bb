/*
 * Shows a Save button that stores the entered hotspot name and password through AppStat, then
 * closes the dialog by clearing the shared flag.
 */
package `in`.evvitor.leapshare

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SaveHotSpotButton(
    context: Context,
    wifiName: MutableState<String>,
    wifiPassword: MutableState<String>,
    dialogStatus: MutableState<Boolean>
) {

    // Both states are read when the button is clicked, so the most recently typed text is saved.
    TextButton(
        onClick = {

            AppStat.setHotSpotDetails(context, wifiName.value, wifiPassword.value)
            dialogStatus.value = false
        },
    )
    { Text(AppStat.getStringRes(R.string.msgSave)) }
}
