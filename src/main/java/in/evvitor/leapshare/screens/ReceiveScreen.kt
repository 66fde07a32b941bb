/*
 * Builds the receive side of the app. It has a device chooser, a local-server screen that PCs,
 * Macs and iPhones upload to, a code or QR entry screen for receiving from another phone, a QR
 * scanner, and a web view that downloads the sender's files. Each variant is an object extending
 * ReceiveScreen with its own serializable Screen route. Screens pass data through the global
 * appData: the phone link is written by FromPhone or QrScanner and read by WebView, and downloaded
 * URIs are queued there before navigating to the secure folder. The companion holds the two
 * dialogs shown once a transfer finishes.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavHostController
import com.facebook.ads.AdSize
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.isGranted
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.CancelButton
import `in`.evvitor.leapshare.DeviceType
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.log
import `in`.evvitor.leapshare.receiveFromPc
import `in`.evvitor.leapshare.toastL
import `in`.evvitor.leapshare.screens.pro.SecureFolderScreen
import `in`.evvitor.leapshare.server.ReceiveServer
import java.util.concurrent.Executors
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

@Preview(showBackground = true)
@Composable
fun PreviewReceiveScreen() {
    LeapShareTheme(darkTheme = false) {

    }
}

/**************** Abstract Module For Download Screen**********/
//************* Download Screen Load Function **************
//************* Alert Dialog On Tasks (Open  or Move To Secure Folder) ************
//************* Alert Dialog On Download Error ************

abstract class ReceiveScreen {

   /**
    * Draws the screen. The implementations that navigate from click handlers store navController
    * into navHostController first.
    */
   @Composable
   abstract fun Load(navController: NavHostController)
   /**
    * Each object gets its own copy of this field. Reading it before that object's Load has
    * assigned it throws UninitializedPropertyAccessException.
    */
   lateinit var navHostController: NavHostController

    companion object {
        @Composable
        fun DialogOpenOrMove(
            showDialog: MutableState<Boolean>,
            onMoveToSecureFolder : ()-> Unit
        ){
            val context = LocalContext.current

            // onDismissRequest does nothing, so back presses and outside taps leave this dialog
            // open; only its buttons close it.
            AlertDialog(
                onDismissRequest = {  },
                confirmButton = { CancelButton(showDialog) },
                title = { Text(text = stringResource(R.string.open_downloaded_files)) },
                text = { TextDownloadCompleted(context, showDialog, onMoveToSecureFolder) }
            )
        }

        @Composable
        fun DialogHandleFailedDownload(
            showDialog: MutableState<Boolean>
        ){
            val context = LocalContext.current
            // Unlike DialogOpenOrMove, this dialog closes on back presses and outside taps.
            val onDismiss = { showDialog.value = false }
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = { FailedDownloadConfirmButton(showDialog, context) },
                dismissButton = { CancelButton(showDialog) },
                title = { Text(text = stringResource(R.string.open_downloaded_files)) },
                text = { TextFailedDownload() }
            )
        }

        // Opens the system downloads list, where the received files are.
        private fun openDownloads(context: Context) =
            context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))

        @Composable
        private fun TextDownloadCompleted(context: Context, showDialog: MutableState<Boolean>, onMoveToSecureFolder: () -> Unit) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "Files are saved in Download/Leap Share Drive")
                // Clears the flag first and then opens the system downloads list.
                MyUi.Button.Default(text = "Open Files") { showDialog.value = false; openDownloads(context) }
                if (AppStat.isProPurchased(context)) // the secure folder is a pro feature
                    // Runs after the flag is cleared, so the dialog is already gone when the
                    // caller navigates.
                    MyUi.Button.Default(text = "Move To Secure Folder") { showDialog.value = false; onMoveToSecureFolder() }
            }
        }

        @Composable
        private fun FailedDownloadConfirmButton(showDialog: MutableState<Boolean>, context: Context) =
            TextButton(onClick = { showDialog.value = false; openDownloads(context) }) { Text(text = "Open Downloads") }

        @Composable
        private fun TextFailedDownload() = Text(text = "Download failed, some files may be missing. Please try again.")
    }

    /******************** Download Files From Pc & Mac & iPhone ****************/
    object FromPcMacIphone: ReceiveScreen() {
        /**
         * Required by ReceiveScreen. This screen is drawn by the overload below, which also takes
         * the device type.
         */
        @Composable
        override fun Load(navController: NavHostController) {}

        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun Load(navController: NavHostController, data: DeviceType) {
            navHostController = navController
            val context = LocalContext.current
            // Starts at 1.1, outside the 0 to 1 range, so the first frames show the connect
            // information rather than a ring. Any value at or below 1 switches screenContent to
            // the ring.
            val progress = remember { mutableFloatStateOf(1.1f) }
            // Smooths the jumps between progress updates. The ring draws this animated value,
            // while the branch test reads the raw one.
            val animatedProgress by animateFloatAsState(progress.floatValue, ProgressIndicatorDefaults.ProgressAnimationSpec)

            val progressHeading = remember { mutableStateOf("") }
            val progressSubHeading = remember { mutableStateOf("") }
            val showDialogOpenOrMove = remember { mutableStateOf(false) }
            // Placeholder values shown until receiveFromPc fills them in.
            val ip = remember { mutableStateOf("0.0.0.0") }
            // Any type other than PC or MAC gets the iPhone title.
            val topBarTitle =
                when(data) {
                DeviceType.PC -> "Receive From PC"
                DeviceType.MAC -> "Receive From Mac"
                else -> {"Receive From iPhone-iPad"}
            }

            // Read once when the screen enters composition, so a purchase made elsewhere hides the
            // ad only the next time the screen is shown.
            val isProUser = remember { mutableStateOf(AppStat.isProPurchased(context)) }

            // Built once and kept for the life of the screen. Its listener holds the progress,
            // heading and dialog states declared above, which is how upload events reach the UI.
            val receiveServer = remember {
                mutableStateOf(
                    ReceiveServer(
                        context, ProgressReceiverListener(
                            progressHeading, progressSubHeading,
                            progress, showDialogOpenOrMove
                        )
                    )
                )
            }

            val bottomSheetState = rememberBottomSheetScaffoldState()
            val bottomSheetPeekHeight = 40.dp
            val scrollBehavior =  TopAppBarDefaults.pinnedScrollBehavior()
            val coroutineScope = rememberCoroutineScope()

            // Filled by receiveFromPc together with ip. PcCode shows it to PC senders.
            val hostId = remember { mutableStateOf("0") }
            LaunchedEffect(Unit) {
                // The server starts only after receiveFromPc returns. If start throws, the error
                // is logged and a toast is shown; progress stays at 1.1, so the connect view stays
                // on screen.
                receiveFromPc(context, ip, hostId)
                try { receiveServer.value.start() } catch (e: IOException) {
                    e.log("receive_server_start")
                    toastL(context, "Something went wrong please restart app")
                }
            }


            // The 40 dp peek height keeps the sheet's "How to Send?" title visible; the button in
            // the content expands the sheet fully.
            BottomSheetScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                scaffoldState = bottomSheetState,
                sheetPeekHeight = bottomSheetPeekHeight,
                sheetContainerColor = MaterialTheme.colorScheme.surface,
                sheetContentColor = MaterialTheme.colorScheme.surface,
                topBar = { MyUi.TopAppBar(title = topBarTitle) },
                sheetContent = { sheetContent(data) },
                content = {
                    screenContent(data,
                        hostId, isProUser, progress,
                        progressHeading, progressSubHeading, animatedProgress,
                        ip, coroutineScope, bottomSheetState, )
                    },
            )

            if (showDialogOpenOrMove.value){
                // Only the listener is given this flag, so the listener decides when the dialog
                // appears. Move replaces the secure-folder queue with every URI the server saved,
                // pops this screen, and opens the secure folder, so back from there skips this
                // screen.
                DialogOpenOrMove(
                    showDialog = showDialogOpenOrMove,
                    onMoveToSecureFolder = {
                        appData.urisOfFilesToMoveToSecureFolder = receiveServer.value.getDownloadedFilesUri().toMutableList()
                        navController.popBackStack()
                        navController.navigate( SecureFolderScreen.Main.Screen)
                    },
                )
            }
        }

        @Composable
        private fun sheetContent(data: DeviceType) {
            // The sheet shows the steps for the device type: PC, Mac, or iPhone for any other
            // value.
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "How to Send?", modifier = Modifier.height(40.dp),
                    color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                when (data) {
                    DeviceType.PC -> MyUi.HowTo.ReceiveFromPc()
                    DeviceType.MAC -> MyUi.HowTo.ReceiveFromMac()
                    else -> MyUi.HowTo.ReceiveFromIphone()
                }
            }
        }

        // Shows the address to open until an upload runs; the listener keeps progress above 1
        // while none does.
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        private fun screenContent(
            data: DeviceType, hostId: MutableState<String>, isProUser: MutableState<Boolean>,
            progress: MutableFloatState, progressHeading: MutableState<String>, progressSubHeading: MutableState<String>,
            animatedProgress: Float, ip: MutableState<String>, coroutineScope: CoroutineScope,
            bottomSheetState: BottomSheetScaffoldState,
        ) {
            Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                if (!isProUser.value)
                    MyUi.Ads.FacebookAdsWithBackground(adsId = "YOUR_PLACEMENT_ID", bannerSize = AdSize.BANNER_HEIGHT_50)
                // At or below 1, a transfer is running and the ring is shown. Above 1, the connect
                // information for the device type is shown.
                if (progress.floatValue <= 1f) {
                    MyUi.CircleProgress(progress = animatedProgress, heading = progressHeading, subHeading = progressSubHeading)
                } else {
                    Spacer(modifier = Modifier.weight(1f))
                    when (data) {
                        // PC senders type the code, Mac users get the link, and iPhone users get a
                        // QR code of the same link.
                        DeviceType.PC -> MyUi.Server.PcCode(hostId.value)
                        DeviceType.MAC -> MyUi.Server.Mac(ip.value)
                        else -> MyUi.Server.Iphone(ip.value)
                    }
                    // PC gets the PC tip list; Mac and iPhone both use the iPhone list.
                    MyUi.Tips(Modifier.padding(10.dp), if (data == DeviceType.PC) AppStat.tipsPcReceive else AppStat.tipsIphoneReceive)
                    Spacer(modifier = Modifier.weight(1f))
                    MyUi.Button.Default(text = "How to Send?") {
                        // The click handler cannot suspend, so expandBottomSheet runs in a
                        // coroutine from the screen's remembered scope.
                        coroutineScope.launch { expandBottomSheet(bottomSheetState) }
                    }
                    Spacer(modifier = Modifier.height(60.dp))
                }
            }
        }

        /**
         * The route carries the device type as an argument. Because it is a property of a
         * serializable class, DeviceType must be serializable too.
         */
        @kotlinx.serialization.Serializable
        data class Screen( val data: DeviceType)
    }

    /******************** Download Files From Phone*************/
    object FromPhone: ReceiveScreen(){
        @Composable
        override fun Load( navController: NavHostController) {
            val context = LocalContext.current
            // An empty string means no local address is known yet. The Connect handler reads it as
            // "not on Wi-Fi or hotspot" until loadLocalIp sets a value.
            val ip = remember { mutableStateOf("") }
            LaunchedEffect(Unit) {
                loadLocalIp(ip, context)
            }
            Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                MyUi.TopAppBar( title = "Receive Files",
                    content = { DownloadsButton(context) })
                // The checks run in order: empty code, no local address, non-digits, then range.
                // Only a whole number from 1 to 255 passes. "25" builds a link, while "0", "300"
                // or "2a" only show the invalid-code toast.
                ConnectCard(
                    onConnectClick = {
                        if (it.isEmpty()){
                            toastL(context, "Please enter sender code")
                        }
                        else if (ip.value.isEmpty()) {
                            toastL(context, "Please connect to Wi-Fi or Hotspot")
                        }
                        else if (TextUtils.isDigitsOnly(it)){
                            // A digit string too long for Int makes toIntOrNull return null, which
                            // falls back to 0 and fails the range check.
                            if ((it.toIntOrNull() ?: 0) in 1..255){
                                // Keeps this phone's address up to and including its last dot,
                                // then appends the code. The code therefore replaces the last
                                // number of this phone's own address: for an address ending in .7
                                // and code 25, the link points at the same address ending in .25,
                                // port 8080.
                                val devicePartialIp = ip.value
                                    .substring( 0, ip.value
                                        .lastIndexOf(".") + 1 )
                                // Written before navigating, because WebView reads
                                // appData.receiveFromPhoneLink when it composes.
                                appData.receiveFromPhoneLink = "http://$devicePartialIp$it:8080"
                                navController.navigate(WebView.Screen)
                            }
                            else toastL(context, "Please enter valid sender code")
                        }
                        else toastL(context, "Please enter valid sender code")
                    },
                    onScanQrCodeClick = { navController.navigate(QrScanner.Screen) }
                )
            }
        }

        /**
         * Every parameter has a default, so the preview can draw the card alone. The typed code
         * lives only here and is passed to onConnectClick, untrimmed, on each press.
         */
        @Preview(showBackground = true, backgroundColor = 0xFF232629)
        @Composable
        fun ConnectCard(
            modifier: Modifier = Modifier,
            onConnectClick: (String)-> Unit = { },
            onScanQrCodeClick: () -> Unit = { }
        ) {
            val code = remember { mutableStateOf("") }
            Column(
                modifier = modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ){
                Spacer(modifier = Modifier.weight(1f))
                Column(
                    modifier = Modifier
                        .padding(horizontal = 15.dp, vertical = 30.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text( text =  "Connect",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.displayLarge
                    )
                    Spacer(modifier = Modifier.height(50.dp))

                    /**************** Connect Using Code********************************/
                    Text(
                        text = "Using Code",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The field is rounded only on the left and the button only on the right,
                        // so the two read as one pill-shaped control.
                        OutlinedTextField(
                            value = code.value,
                            onValueChange = { code.value = it },
                            modifier = Modifier.weight(1f).height(56.dp).padding(0.dp),
                            placeholder = { Text(text = "eg 25", textAlign = TextAlign.Center, fontSize = 16.sp) },
                            shape = RoundedCornerShape(topStart = 30.dp, bottomStart = 30.dp)
                        )
                        FilledTonalButton(
                            onClick = { onConnectClick(code.value) },
                            modifier = Modifier
                                .height(56.dp)
                                .width(120.dp),
                            shape = RoundedCornerShape(topEnd = 30.dp, bottomEnd = 30.dp),
                            colors = ButtonDefaults.buttonColors(),
                            content = { Text(text = "Connect") }
                        )
                    }



                    Spacer(modifier = Modifier.height(50.dp))

                    /************** Connect Using QR Code ******************************/
                    Text(
                        text = "Using QR Code",
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Button(
                        onClick = onScanQrCodeClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        content = { Text(text = "Scan QR Code") }
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                MyUi.TextSubHeading(text = "Code And QR Code are visible on sender phone", fontSize = 14)
                Spacer(modifier = Modifier.weight(1f))
            }
        }

        @kotlinx.serialization.Serializable
        object Screen
    }

    /******************** Download Files From Pc & Mac & Phone & iPhone ****************/
    object Main : ReceiveScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            // Stored first, so the private click handlers below can navigate.
            navHostController = navController
            Column( modifier = Modifier
                .background( MaterialTheme.colorScheme.surface )
                .fillMaxSize(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally ) {
                MyUi.TopAppBar(title="Receive Files From", content = { SettingsButton(navController) })
                Spacer(modifier = Modifier.weight(1f))
                Column( modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    MyUi.ListBtn( iconRes = R.drawable.laptop, text = "PC", onClick = { onPcButtonClick() })
                    MyUi.ListBtn( iconRes = R.drawable.macbook, text = "Mac", onClick = { onMacButtonClick() })
                    MyUi.ListBtn( iconRes = R.drawable.phone, text = "Phone", onClick = { onPhoneButtonClick() })
                    MyUi.ListBtn( iconRes = R.drawable.iphone_ipad, text = "iPhone - iPad", onClick = { onIphoneButtonClick() })
                }
                Spacer(modifier = Modifier.weight(1f))
            }
        }
        /**
         * Each handler pushes its device route. PC, Mac and iPhone all go to FromPcMacIphone and
         * differ only in the DeviceType argument.
         */
        private fun onPcButtonClick() = navHostController.navigate( FromPcMacIphone.Screen( DeviceType.PC ) )
        private fun onIphoneButtonClick() = navHostController.navigate( FromPcMacIphone.Screen(DeviceType.IPHONE) )
        private fun onMacButtonClick() = navHostController.navigate( FromPcMacIphone.Screen( DeviceType.MAC ) )
        private fun onPhoneButtonClick() = navHostController.navigate( FromPhone.Screen )

        @kotlinx.serialization.Serializable
        object Screen
    }



    //************** Qr Code Scanner for web download and check permission ****************
    object QrScanner: ReceiveScreen() {
        @OptIn(ExperimentalPermissionsApi::class)
        @Composable
        override fun Load(navController: NavHostController) {
            navHostController = navController
            //cameraPermission
            val permissionState = rememberPermissionState(permission = android.Manifest.permission.CAMERA)
            // Recomposes into the scanner as soon as the permission state reports that access was
            // granted.
            if (permissionState.status.isGranted) ScanQrCode()
            else AskCameraPermission()
        }

        @Composable
        fun ScanQrCode() {
            // Written by the analyzer from its executor thread. Compose state accepts writes from
            // other threads, and the next recomposition picks up the new value.
            val link = remember { mutableStateOf("") }
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                ElevatedCard {
                    // Camera preview
                    AndroidView(
                        factory = { androidViewContext ->
                            PreviewView(androidViewContext).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                )
                                // The preview use case draws into this PreviewView's surface.
                                val previewUseCase = androidx.camera.core.Preview.Builder().build().also {
                                    it.surfaceProvider = surfaceProvider
                                }
                                // Only QR, Aztec and ITF codes are detected; other formats in the
                                // frame are ignored.
                                val options =
                                    BarcodeScannerOptions.Builder()
                                        .setBarcodeFormats(
                                            Barcode.FORMAT_QR_CODE,
                                            Barcode.FORMAT_AZTEC,
                                            Barcode.FORMAT_ITF
                                        )
                                        .build()
                                val scanner = BarcodeScanning.getClient(options)

                                // A new single-thread executor is created each time the factory
                                // runs. Frames are analysed one at a time on it.
                                val executor = Executors.newSingleThreadExecutor()
                                // KEEP_ONLY_LATEST drops frames that arrive while one is still
                                // open, so no backlog builds up. Each frame must be closed, which
                                // processImageProxy does, before the next one is delivered.
                                val analysisUseCase =
                                    ImageAnalysis.Builder()
                                        .setBackpressureStrategy(
                                            ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST
                                        )
                                        .build()
                                        .also { imageAnalysis ->
                                            imageAnalysis.setAnalyzer(executor) { imageProxy ->
                                                processImageProxy(scanner, imageProxy) { scannedBarcode ->
                                                    link.value = scannedBarcode
                                                }
                                            }
                                        }
                                // Binding to the activity's lifecycle lets CameraX stop and
                                // restart the camera along with it.
                                androidViewContext
                                    .getCameraProvider()
                                    .bindToLifecycle(
                                        androidViewContext.requireLifecycleOwner(),
                                        CameraSelector.DEFAULT_BACK_CAMERA,
                                        previewUseCase,
                                        analysisUseCase
                                    )
                            }
                        },
                        modifier =
                            Modifier.height(350.dp).width(350.dp),
                    )
                }
                Spacer(modifier = Modifier.weight(1f))

                MyUi.TextHeading(text = " Scan QR Code ")

                Spacer(modifier = Modifier.height(10.dp))

                if(link.value.isEmpty()) MyUi.TextSubHeading(text = "Please point your camera at the sender QR code")
                else if (link.value.contains("http://")){
                    appData.receiveFromPhoneLink = link.value
                    navHostController.navigate(WebView.Screen)
                }
                else MyUi.TextSubHeading(text = "Invalid QR code please try again")

                Spacer(modifier = Modifier.weight(1f))
            }
        }

        // Hands the first barcode's text in the frame on; the frame is closed once ML Kit is done
        // so the analyzer gets the next one.
        private fun processImageProxy(scanner: BarcodeScanner, imageProxy: ImageProxy, onScanned: (String) -> Unit) {
            // rotationDegrees tells ML Kit how the frame is turned, so codes are read upright. A
            // frame with no readable barcode calls nothing except the close.
            scanner.process(InputImage.fromBitmap(imageProxy.toBitmap(), imageProxy.imageInfo.rotationDegrees))
                .addOnSuccessListener { barcodes -> barcodes.firstOrNull { it.rawValue != null }?.rawValue?.let(onScanned) }
                .addOnCompleteListener { imageProxy.close() }
        }

        // Waits for CameraX to initialise.
        private fun Context.getCameraProvider(): ProcessCameraProvider = ProcessCameraProvider.getInstance(this).get()

        // The view's context is the activity, which owns the lifecycle the camera is bound to.
        private fun Context.requireLifecycleOwner(): LifecycleOwner = kotlin.checkNotNull(this as? LifecycleOwner)

        @OptIn(ExperimentalPermissionsApi::class)
        @Composable
        fun AskCameraPermission() {
            val context = LocalContext.current
            // Counts presses of the grant button since entry.
            val count = remember { mutableIntStateOf(0) }
            val permissionState = rememberPermissionState(
                permission = android.Manifest.permission.CAMERA
            )
            // The key is constant, so resetCount runs once per entry into this
            // composable, not on every recomposition.
            LaunchedEffect(true) { resetCount(count) }
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.weight(1f))
                MyUi.TextHeading(text = " Camera Permission ")
                Spacer(modifier = Modifier.height(10.dp))
                MyUi.TextSubHeading(text = "Please grant camera permission to scan QR code")
                Spacer(modifier = Modifier.weight(1f))
                // Every press asks for the permission again. From the third press on, once count
                // is 2, the app's system details page is also opened, where the permission can be
                // granted by hand.
                MyUi.Button(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    "Grant Camera Permission",
                    onClick = {
                        permissionState.launchPermissionRequest()
                        if (count.intValue > 1) {
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                                // "package:" followed by the package name selects this app's
                                // details page.
                                it.data = Uri.parse("package:" + context.packageName)
                                context.startActivity(it)
                            }
                        }
                        count.intValue++
                    }
                )
            }
        }

        @kotlinx.serialization.Serializable
        object Screen
    }


    //***************** Web Download Screen ***************************/
    object WebView: ReceiveScreen() {
        /**
         * Shows the sender's page in a download web view until a download starts, then replaces it
         * with a progress ring. The dialogs report how the download ended.
         */
        @SuppressLint("SetJavaScriptEnabled","JavascriptInterface", "ClickableViewAccessibility")
        @Preview
        @Composable
        override fun Load(navController: NavHostController) {
            val context = LocalContext.current
            // Starts at 1.1, as in FromPcMacIphone, but here progressBarVisibility, not the value,
            // decides whether the ring shows.
            val progress = remember { mutableFloatStateOf(1.1f) }
            val animatedProgress by animateFloatAsState(progress.floatValue, ProgressIndicatorDefaults.ProgressAnimationSpec)
            // false shows the web view; downloadStart sets it to true.
            val progressBarVisibility = remember { mutableStateOf(false) }
            val isProUser = remember { mutableStateOf(AppStat.isProPurchased(context)) }
            val progressHeading = remember { mutableStateOf("Download") }
            val progressSubHeading = remember { mutableStateOf("") }
            val showDialogOpenOrMove = remember { mutableStateOf(false) }
            val showDialogFailedDownload = remember { mutableStateOf(false) }
            // The list starts with one Uri.EMPTY entry, not as an empty list. Its contents change
            // only through downloadAndOpen.
            val downloadedFilesUri = remember { mutableStateOf(listOf(Uri.EMPTY)) }
            val progressUpdateScope = rememberCoroutineScope()

            Column( modifier = Modifier.background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ){
                if (!isProUser.value) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) { MyUi.Ads.FacebookAdsWithBackground(adsId = "YOUR_PLACEMENT_ID", bannerSize = AdSize.BANNER_HEIGHT_50) }
                }
                Box( modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart){
                    if (progressBarVisibility.value) {
                        MyUi.CircleProgress(
                            progress = animatedProgress,
                            heading = progressHeading,
                            subHeading = progressSubHeading,
                        )
                    } else MyUi.ComposeWebView.Download(
                        url = appData.receiveFromPhoneLink,
                        downloadListener = WebViewDownloadListener(progressHeading, progressSubHeading,
                            showDialogOpenOrMove, progressUpdateScope, context, showDialogFailedDownload,
                            downloadedFilesUri, progressBarVisibility, progress)
                    )
                }
            }
            // **************** File Downloaded Dialog For Ask User Open Files***************
            if (showDialogOpenOrMove.value){
                // Move appends the downloaded URIs to the existing secure-folder queue, where
                // FromPcMacIphone replaces the queue, then pops this screen and opens the secure
                // folder.
                DialogOpenOrMove(
                    showDialog = showDialogOpenOrMove,
                    onMoveToSecureFolder = {
                        appData.urisOfFilesToMoveToSecureFolder.addAll(
                            downloadedFilesUri.value
                        )
                        navController.popBackStack()
                        navController.navigate( SecureFolderScreen.Main.Screen )
                    }
                )
            }
            // Shown over the screen when the failure flag is set.
            if (showDialogFailedDownload.value) DialogHandleFailedDownload(showDialogFailedDownload)
        }

        /**
         * Its last five parameters match DownloadListener.onDownloadStart. contentDisposition must
         * be non-null and at least 23 characters long: the name is taken by dropping its first 22
         * characters and its last one, and !! throws on null.
         */
        fun downloadStart(progressHeading: MutableState<String>, progressSubHeading: MutableState<String>,
                          showDialogOpenOrMove: MutableState<Boolean>, progressUpdateScope: CoroutineScope,
                          context: Context, showDialogFailedDownload: MutableState<Boolean>,
                          downloadedFilesUri: MutableState<List<Uri>>, progressBarVisibility: MutableState<Boolean>,
                          progress: MutableFloatState, url: String?, userAgent: String?, contentDisposition: String?,
                          mimeType: String?, contentLength: Long){

            // Get File Name With Extension from contentDisposition
            val fileName = contentDisposition!!.substring(22,
                contentDisposition.length - 1 )

            // Ref.FloatRef is a mutable float box. The same object goes to both coroutines below,
            // so progress written by the download is visible to the poller.
            val downloadProgress = Ref.FloatRef()
            // The ring is shown, with the file name as its subheading, before either coroutine
            // starts.
            progressBarVisibility.value = true
            progressHeading.value = "Downloading"
            progressSubHeading.value = fileName

            // Both coroutines run in the screen's remembered scope, so leaving the screen cancels
            // them.
            progressUpdateScope.launch {
                //download item
                downloadAndOpen(context, downloadedFilesUri, url, fileName,
                    contentLength, downloadProgress, progressHeading, progressSubHeading
                , progressBarVisibility, showDialogOpenOrMove, showDialogFailedDownload)
            }

            progressUpdateScope.launch {
                // progress update loop
                pollDownloadProgress(progressBarVisibility, progress, downloadProgress)
            }
        }

        @kotlinx.serialization.Serializable
        object Screen
    }
}
