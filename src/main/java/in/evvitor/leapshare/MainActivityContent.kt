/*
 * The root composable the activity sets as its content. It is written as a class that implements a
 * composable function type, so it can be built with the activity and then invoked. It fills the
 * screen with the primary-container colour, pads its content below the status bar, and passes one
 * remembered connection flag, together with the activity and context, to WifiCheckContent.
 */
package `in`.evvitor.leapshare

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

internal class MainActivityContent(private val activity: MainActivity, private val ctx: Context) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered so the connected flag survives recomposition; it starts false.
        val connectedState = remember { mutableStateOf(false) }
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.colorScheme.primaryContainer)
                .windowInsetsPadding(WindowInsets.statusBars),
            content = { WifiCheckContent(activity, connectedState, ctx)() }
        )
    }

}
