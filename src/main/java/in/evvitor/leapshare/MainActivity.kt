/*
 * Hosts the app's single activity and a few helpers that the screens share: a process-wide AppData
 * instance, two toast shortcuts and a log tag. onCreate registers the back handler and then
 * composes MainActivityContent inside the theme. That composition creates the NavHostController
 * and stores it in navController. AppNavigationScreens maps each serializable route type to the
 * object that draws it, starting at the send screen. AppBottomNavigationBar builds its four tabs
 * from the serial names of those route types. handleFileSharingFromOtherApps writes shared URIs
 * into appData and then navigates, so it needs navController to be set already.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import `in`.evvitor.leapshare.screens.ReceiveScreen
import `in`.evvitor.leapshare.screens.SendScreen
import `in`.evvitor.leapshare.screens.SettingScreen
import `in`.evvitor.leapshare.screens.pro.CreateQrCodeScreen
import `in`.evvitor.leapshare.screens.pro.ProScreen
import `in`.evvitor.leapshare.screens.pro.ScanQRCodeScreen
import `in`.evvitor.leapshare.screens.pro.SecureFolderScreen
import `in`.evvitor.leapshare.screens.pro.ShareTextScreen
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import `in`.evvitor.leapshare.util.WifiListener
import kotlinx.serialization.serializer

/**
 * Log tag that the app's log calls can share.
 */
const val TAG = "myLog"
/**
 * The single AppData for the whole process. Screens pass data to each other through it: for
 * example, selected file URIs are written here before navigating to SelectedFiles, which reads
 * them back when it starts.
 */
val appData = AppData()

/**
 * Shows the message as a long toast. Like any Toast call, it has to run on a thread with a Looper,
 * which in practice means the main thread.
 */
fun toastL(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}


/**
 * Same as toastL, but with the short duration.
 */
fun toastS(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}


@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    LeapShareTheme(darkTheme = true) {
    }

}

fun test() {

}

class MainActivity : ComponentActivity() {
    /**
     * Assigned inside setContent from rememberNavController. Reading it before the first
     * composition throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavHostController
    lateinit var wifiListener: WifiListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this activity as its LifecycleOwner, so it is only active while
        // the activity is at least started. It is removed automatically when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, MainActivityBackCallback())
        setContent {
            // remember returns the same controller on every recomposition, so reassigning the
            // field here keeps it pointing at one instance.
            navController = rememberNavController()
            // The activity is passed twice: once as MainActivity and once as the Context that the
            // content needs.
            LeapShareTheme { MainActivityContent(this, this)() }
        }
    }

    /** Opens the selected-files flow for files that another app shared with this one. */
    fun handleFileSharingFromOtherApps(intent: Intent?): Boolean {
        // For a null intent, intent?.action is null, so both comparisons are true and the method
        // returns false. Any action other than SEND or SEND_MULTIPLE also returns false.
        if (intent?.action != Intent.ACTION_SEND && intent?.action != Intent.ACTION_SEND_MULTIPLE) return false
        val uris = Helper.getContentUrisFromIntent(intent).filterNotNull() // a shared text has no uri
        // If every shared item was null, nothing is stored, no navigation happens, and the caller
        // gets false.
        if (uris.isEmpty()) return false
        // Stored before navigating, because the selected-files screen reads
        // appData.selectedFilesUri when its effect starts.
        appData.selectedFilesUri = uris
        navController.navigate(SendScreen.SelectedFiles.Screen)
        return true
    }

    /**
     * Bottom tab bar with four fixed items. It is rebuilt on every recomposition and redraws
     * whenever the back stack changes.
     */
    @Composable
    fun AppBottomNavigationBar(navController: NavHostController) {
        // Kept across recompositions and handed to BottomNavBarContent together with the
        // back-stack state.
        val currentRoute = remember { mutableStateOf("") }
        // State that changes each time the top back-stack entry changes, so the bar recomposes
        // after every navigation.
        val navBackStackEntry = navController.currentBackStackEntryAsState()
        // Each item's route is the serial name of a route object. For an object route with no
        // arguments, this is the same string the navigation library uses as the destination's
        // route, so the two can be compared to find the selected tab.
        val items = listOf(
            BottomNavItem("Send", serializer<SendScreen.Main.Screen>().descriptor.serialName,
                R.drawable.navigation_bar_icon_share, R.drawable.navigation_bar_icon_share_avd),
            BottomNavItem("Receive", serializer<ReceiveScreen.Main.Screen>().descriptor.serialName,
                R.drawable.navigation_bar_icon_download, R.drawable.navigation_bar_icon_download_avd),
            BottomNavItem("Pro", serializer<ProScreen.Main.Screen>().descriptor.serialName,
                R.drawable.navigation_bar_icon_pro, R.drawable.navigation_bar_icon_pro_avd),
            BottomNavItem("Setting", serializer<SettingScreen.Main.Screen>().descriptor.serialName,
                R.drawable.navigation_bar_icon_setings, R.drawable.navigation_bar_icon_setings_avd),
        )
        NavigationBar {
            // Content is called on a BottomNavBarContent built from the current route state, the
            // items, the back-stack state and the controller.
            with(BottomNavBarContent(currentRoute, items, navBackStackEntry, navController)) { Content() }
        }
    }

    /**
     * The navigation graph. Every route type that code navigates to must be registered here, or
     * navigate() with it fails at run time. The graph starts at the send screen's main route.
     */
    @Composable
    fun AppNavigationScreens(modifier: Modifier) {
        NavHost(navController, startDestination = SendScreen.Main.Screen, modifier = modifier) {
            // Each destination object is built with the activity and then invoked with the
            // AnimatedContentScope and NavBackStackEntry that composable supplies.
            composable<SendScreen.Main.Screen> { SendMainDestination(this@MainActivity)(this, it) }
            composable<SendScreen.SelectedFiles.Screen> { SelectedFilesRoute(this@MainActivity)(this, it) }
            // The one entry decoded here: toRoute rebuilds the Server.Screen from the back-stack
            // entry, and its DeviceType selects what the server screen shows.
            composable<SendScreen.Server.Screen> { SendScreen.Server.Load(it.toRoute<SendScreen.Server.Screen>().data) }
            composable<ReceiveScreen.Main.Screen> { ReceiveMainRoute(this@MainActivity)(this, it) }
            composable<ReceiveScreen.FromPcMacIphone.Screen> { ReceiveFromPcMacIphoneRoute(this@MainActivity)(this, it) }
            composable<ReceiveScreen.FromPhone.Screen> { ReceiveFromPhoneRoute(this@MainActivity)(this, it) }
            composable<ReceiveScreen.QrScanner.Screen> { ReceiveQrScannerRoute(this@MainActivity)(this, it) }
            composable<ReceiveScreen.WebView.Screen> { ReceiveWebViewRoute(this@MainActivity)(this, it) }
            composable<ProScreen.Main.Screen> { ProMainRoute(this@MainActivity)(this, it) }
            composable<ShareTextScreen.Main.Screen> { ShareTextMainRoute(this@MainActivity)(this, it) }
            composable<ShareTextScreen.Chat.Screen> { ShareTextChatDestination(this@MainActivity)(this, it) }
            composable<CreateQrCodeScreen.Main.Screen> { CreateQrCodeMainDestination(this@MainActivity)(this, it) }
            composable<CreateQrCodeScreen.Form.Screen> { CreateQrCodeFormDestination(this@MainActivity)(this, it) }
            composable<ScanQRCodeScreen.Main.Screen> { ScanQrCodeMainDestination(this@MainActivity)(this, it) }
            composable<SettingScreen.Main.Screen> { SettingMainDestination(this@MainActivity)(this, it) }
            composable<SettingScreen.About.Screen> { SettingAboutDestination(this@MainActivity)(this, it) }
            composable<SecureFolderScreen.Main.Screen> { SecureFolderMainDestination(this@MainActivity)(this, it) }
            composable<SecureFolderScreen.CreatePin.Screen> { SecureFolderCreatePinDestination(this@MainActivity)(this, it) }
            composable<SecureFolderScreen.ChangePin.Screen> { ChangePinRoute(this@MainActivity)(this, it) }
            composable<SecureFolderScreen.Folder.Screen> { SecureFolderFolderDestination(this@MainActivity)(this, it) }
        }
    }

    /**
     * A full-screen, centred prompt made of an icon, a heading and one button. The button's
     * onClick is the prompt's only action.
     */
    @Composable
    fun NoWifiOrHotSpot(onClick: () -> Unit) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painterResource(R.drawable.icon_no_wifi), contentDescription = "No Wi-Fi")
            MyUi.TextHeading(text = "Connect to Wi-Fi or create a hotspot")
            MyUi.Button.Default(text = "Connect", onClick = onClick)
        }
    }
}
