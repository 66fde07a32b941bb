/*
 * Two screens for sending text between this phone and a PC. Each is an object of the sealed class
 * with a serializable Screen object used as its navigation route. Main reads the local IP once,
 * starts a ChatServer when it first composes, and shows the code and steps for the PC. The
 * server's connected callback is what moves the user on to Chat. Chat then opens a web view at
 * port 8080 of this phone's own address.
 */
package `in`.evvitor.leapshare.screens.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.HelperNet
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.server.ChatListener
import `in`.evvitor.leapshare.server.ChatServer
import kotlinx.serialization.Serializable

/**
 * Text sharing with a PC: Main runs the chat server and shows how to connect, Chat shows the
 * phone's own chat page once a PC has connected.
 */
sealed class ShareTextScreen {

    /**
     * Each object draws its whole screen here. The navController is passed in so a screen can move
     * to another route.
     */
    @Composable
    abstract fun Load(navController: NavHostController)

    object Main : ShareTextScreen() {

        @Serializable
        object Screen

        @Composable
        override fun Load(navController: NavHostController) {
            val context = LocalContext.current
            // The IP is read on first composition only. A network change while the screen is open
            // leaves the shown code and steps unchanged.
            val ipAddress = remember { mutableStateOf(HelperNet.getLocalIp(context)) }

            // Keyed on Unit, the effect runs once each time Main enters composition, so coming
            // back to this screen starts another ChatServer.
            LaunchedEffect(Unit) {
                ChatServer(context, object : ChatListener {
                    // Called on the server's thread when a PC opens the page, so the navigation
                    // is posted to the main thread.
                    override fun connected() {
                        ContextCompat.getMainExecutor(context).execute {
                            // launchSingleTop keeps repeated connected calls from stacking several
                            // Chat screens on top of each other.
                            navController.navigate(Chat.Screen) { launchSingleTop = true }
                        }
                    }
                }).start()
            }

            Column(
                Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)
                    .verticalScroll(rememberScrollState())
            ) {
                MyUi.TopAppBar("Share Text")
                MyUi.Server.PcCode(HelperNet.getHostId(ipAddress.value).toString())
                MyUi.HowTo.ShareTextToPc(ipAddress.value)
            }
        }
    }

    object Chat : ShareTextScreen() {

        @Serializable
        object Screen

        @Composable
        override fun Load(navController: NavHostController) {
            val context = LocalContext.current
            // The URL is built once from the address read at that moment and is not rebuilt if the
            // network changes later.
            val url = remember { "http://${HelperNet.getLocalIp(context)}:8080" }
            Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
                MyUi.TopAppBar("Share Text")
                MyUi.ComposeWebView.Chat(url)
            }
        }
    }
}
