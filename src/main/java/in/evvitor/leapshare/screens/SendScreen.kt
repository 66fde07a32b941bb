/*
 * Builds the send flow in three steps, each an object of the sealed SendScreen with its own
 * serializable route. Main lets the user pick files, photos or videos, stores the URIs in the
 * global appData, and navigates to SelectedFiles. SelectedFiles reads those URIs, shows a preview
 * grid, follows the selection state flow, and offers a sheet of target device types. Choosing one
 * navigates to Server with that DeviceType, which starts the send server, counts connected
 * devices, and shows the connect information, hotspot dialogs and how-to sheet for that type.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.facebook.ads.AdSize
import `in`.evvitor.leapshare.AppData
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.DeviceType
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.FileType
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperConvert
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.toastL
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

@Preview(showBackground = true)
@Composable
fun PreviewSendScreen() {
    LeapShareTheme(darkTheme = true) {

    }
}

sealed class SendScreen {
    object Main : SendScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            val mContext = LocalContext.current
            // Handed to AppStat.askForAppRating, which can set it. The rating dialog below is
            // shown while it is true.
            val isShowRateDialog = remember { mutableStateOf(false) }
            // Read when the screen enters composition, so the ad hides only after the screen is
            // composed again following a purchase.
            val isPurchased = remember { mutableStateOf(AppStat.isProPurchased(mContext)) }

            // Ask for app rating
            LaunchedEffect(Unit) {
                // Runs once per entry into this screen.
                AppStat.askForAppRating(mContext, isRated = isShowRateDialog)
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                MyUi.TopAppBar(title = "Send Files") {
                    IconButton(onClick = {
                        navController.navigate(SettingScreen.Main.Screen)
                    }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "")
                    }
                }
                if (!isPurchased.value)
                    MyUi.Ads.FacebookAdsWithBackground("YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)

                /// center
                MiddleContent(Modifier.weight(1f))
                FilePhotoVideoPicker(Modifier.padding(10.dp), navController)

                //// Dialogs
                if (isShowRateDialog.value){
                    MyUi.Dialog.ShowRatingDialog(showDialog = isShowRateDialog)
                }

            }
        }

        /**
         * Called with weight(1f), so it takes all the height left between the ad and the picker
         * row and centres its hero image and texts in it.
         */
        @Composable
        private fun MiddleContent(modifier: Modifier = Modifier) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = modifier
                    .fillMaxSize(),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Image(
                        painter = painterResource(id = R.drawable.hero_img),
                        contentDescription = "Hero Image",
                        modifier = Modifier
                            .height(130.dp),
                    )
                    Icon(
                        Icons.Rounded.Share, contentDescription = "share icon",
                        modifier = Modifier
                            .size(40.dp),
                        tint = Color.Gray
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                MyUi.TextHeading(text = "Choose Files")
                Spacer(modifier = Modifier.height(5.dp))
                MyUi.TextSubHeading(text = "Share Photo, Video and files fast and secure")

            }
        }
        @Composable
        private fun FilePhotoVideoPicker(modifier: Modifier = Modifier, controller: NavHostController) {
            val mContext = LocalContext.current

            // Receives the result of the gallery's ACTION_PICK. A cancelled result or one without
            // data does nothing.
            val startForResult =
                rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                        // Get all selected Uris from the result intent
                        val uris = Helper.getContentUrisFromIntent(result.data)
                        handleSelectedUris(mContext, uris, controller)
                    }
                }

            // GetMultipleContents returns an empty list on cancel, which handleSelectedUris turns
            // into a toast.
            val fileLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                    handleSelectedUris(mContext, uris, controller)
                }

            // One visual-media picker serves both the Photo and Video buttons. The request passed
            // at launch chooses images or videos.
            val imageLauncher =
                rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
                    handleSelectedUris(mContext, uris, controller)
                }

            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f),
                        RoundedCornerShape(5.dp)
                    ),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                FilePickerButton(
                    btnName = "Files",
                    btnImg = painterResource(R.drawable.picker_icon_files),
                    isCenter = false
                ) {
                    fileLauncher.launch("*/*")
                }
                FilePickerButton(
                    btnName = "Photo",
                    btnImg = painterResource(id = R.drawable.picker_icon_img),
                    isCenter = true
                ) {
                    handlePhotoVideoPicker(
                        context = mContext,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        primaryLauncher = { intent -> startForResult.launch(intent) },
                        secondaryLauncher = {
                            imageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
                    )

                }
                FilePickerButton(
                    btnName = "Video",
                    btnImg = painterResource(id = R.drawable.picker_icon_video),
                    isCenter = true
                ) {
                    handlePhotoVideoPicker(
                        context = mContext,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        primaryLauncher = { intent -> startForResult.launch(intent) },
                        secondaryLauncher = {
                            imageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                        }
                    )
                }
            }
        }

        @Composable
        private fun FilePickerButton(btnName: String, btnImg: Painter, isCenter: Boolean, onClick: () -> Unit){
            // Photo and Video pass isCenter, which adds 10 dp of top padding to the button and 6
            // dp to the icon. Files passes false and gets neither.
            val btnModifier = if (isCenter)
                Modifier.padding(0.dp, 10.dp, 0.dp, 0.dp)
            else Modifier
            val btnImgModifier = if (isCenter)
                Modifier.padding(0.dp, 6.dp, 0.dp, 0.dp)
            else Modifier

            // A transparent container and an Unspecified tint keep the drawable's own colours.
            TextButton(onClick = onClick, modifier = btnModifier,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent,),
                content = {
                    Icon(painter = btnImg, contentDescription = "", modifier = Modifier
                        .size(40.dp)
                        .then(btnImgModifier), tint = Color.Unspecified)
                    Text(text = btnName, fontSize = 16.sp, modifier = Modifier.padding(vertical = 2.dp))
                }
            )
        }

        /**
         * Prefers a gallery app that handles ACTION_PICK with multiple selection. When no activity
         * resolves, or resolving throws, it falls back to the system photo picker.
         */
        private fun handlePhotoVideoPicker(
            context: Context,
            mediaStoreUri: Uri,
            primaryLauncher: (Intent) -> Unit,
            secondaryLauncher: () -> Unit
        ) {
            val photoVideoIntent = Intent(Intent.ACTION_PICK, mediaStoreUri)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            try {
                val resolvedActivity =
                    photoVideoIntent.resolveActivity(context.packageManager)
                if (resolvedActivity == null)
                    secondaryLauncher() // Use fallback for photo video picker
                else
                    primaryLauncher(photoVideoIntent) // Use default photo video picker
            } catch (e: Exception) {
                secondaryLauncher()
            }
        }

        private fun handleSelectedUris(context: Context, uris: List<Uri>, navController: NavHostController) {
            // A cancelled picker arrives here with an empty list, so the user stays on Main and
            // sees a toast.
            if (uris.isEmpty()) {
                toastL(context, "No files selected")
                return
            }
            // The URIs must be stored before navigating, because SelectedFiles reads them from
            // appData when its LaunchedEffect starts.
            appData.selectedFilesUri = uris
            navController.navigate(SelectedFiles.Screen)
        }

        @Serializable
        object Screen
    }

    object SelectedFiles : SendScreen() {
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        override fun Load(navController: NavHostController) {
            val mContext = LocalContext.current
            // At 0 the grid shows. A value strictly between 0 and 0.99 replaces the grid with the
            // loading ring.
            val progress = remember { mutableFloatStateOf(0f) }
            val animatedProgress = animateFloatAsState(
                targetValue = progress.floatValue,
                animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
            )
            // Set first from the URI count, and later from the size of the success data.
            val totalFile = remember { mutableIntStateOf(0) }
            // Text form of the summed size, set on success.
            val totalFileSize = remember { mutableStateOf("0 KB") }
            val bottomSheetScaffoldState = rememberBottomSheetScaffoldState()
            val coroutineScope = rememberCoroutineScope()

            // Runs once per entry. collectLatest keeps collecting for as long as this screen is
            // composed, and a new emission cancels the handling of the previous one.
            LaunchedEffect(Unit) {
                val filesUris = appData.selectedFilesUri
                totalFile.intValue = filesUris.size
                // File types are resolved from the URIs and stored before collecting, so the
                // grid's fileDataList and the send flow work from the same files.
                appData.fileDataList = Helper.getFileTypes(mContext, filesUris)
                // IsLoading resets progress to 0, which shows the grid; Loading carries a fraction
                // between 0 and 1.
                appData.selectFileAndSendData.collectLatest { data ->
                    when (data) {
                        AppData.Stat.IsLoading -> {
                            progress.floatValue = 0f
                        }

                        is AppData.Stat.Error -> {
                            // Both branches go back to Main: the first shows its toast before
                            // navigating, the second after. A null message falls back to a generic
                            // text. navigate pushes a new Main on top of the back stack rather
                            // than popping to the existing one.
                            if (data.msg.equals("please-select-some-files")) {
                                toastL(mContext, "Please select some files")
                                navController.navigate(Main.Screen)
                            } else {
                                navController.navigate(Main.Screen)
                                toastL(
                                    mContext,
                                    data.msg ?: "Something went wrong select file and send state"
                                )
                            }
                        }

                        is AppData.Stat.Loading -> progress.floatValue = data.progress
                        is AppData.Stat.Success -> {
                            // The count is replaced with the size of the delivered list, and each
                            // item's size is summed before HelperConvert formats the total. expand
                            // suspends, which is allowed because this block runs in the effect's
                            // coroutine.
                            totalFile.intValue = data.data.size
                            totalFileSize.value = HelperConvert.sizeToGBKbMb(data.data.sumOf { it.size })
                            bottomSheetScaffoldState.bottomSheetState.expand()
                        }
                    }
                }
            }

            // A peek height of 0 hides the sheet until it is expanded, either on success or by the
            // Send Files button. The top bar appears only once there is at least one file.
            BottomSheetScaffold(
                sheetContent = { BottomSheetMenu(navController) },
                scaffoldState = bottomSheetScaffoldState,
                sheetPeekHeight = 0.dp,
                topBar = {
                    if (totalFile.intValue > 0)
                        TopBarContent(
                            totalFile,
                            mContext,
                            totalFileSize
                        )()
                },
                content = {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The grid shows when progress is 0 or at least 0.99, and the ring shows
                        // in between: 0.5 shows the ring, 0.995 the grid.
                        if (!(progress.floatValue < 0.99f && progress.floatValue > 0.00f)) {
                            // Grid View
                            val fileDataList = appData.fileDataList // read here: a new list gives the grid new content
                            // Three fixed columns. Items are keyed by the URI's hash, so a changed
                            // list keeps each cell's identity. Lazy grids reject duplicate keys,
                            // so the list must not hold the same URI twice.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(3),
                                contentPadding = PaddingValues(8.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                                content = {
                                    items(
                                        items = fileDataList,
                                        key = { it.uri.hashCode() }
                                    ) { fileData ->
                                        GridViewItems(fileData = fileData)
                                    }
                                }
                            )

                        } else {
                            CircularProgressIndicator(
                                progress = { animatedProgress.value },
                                modifier = Modifier.size(50.dp),
                                trackColor = ProgressIndicatorDefaults.linearTrackColor,
                                strokeCap = ProgressIndicatorDefaults.CircularDeterminateStrokeCap,
                            )
                            Spacer(modifier = Modifier.height(15.dp))
                            Text(
                                text = "Loading Selected Files",
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                fontSize = MaterialTheme.typography.titleMedium.fontSize,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }

                        // Open the device menu
                        TextButton(onClick = {
                            coroutineScope.launch {
                                bottomSheetScaffoldState.bottomSheetState.expand()
                            }
                        }) {
                            Text(text = "Send Files")
                        }

                    }
                })
        }

        @OptIn(ExperimentalGlideComposeApi::class)
        @Composable
        fun GridViewItems(fileData: FileData) {
            // Glide loads a thumbnail from the URI, and draws a text-file icon when it cannot.
            // Files get 20 dp of padding and their name on a grey strip; videos get a play icon
            // over the frame.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(100.dp), contentAlignment = Alignment.TopStart) {
                GlideImage(
                    model = fileData.uri, contentDescription = null,
                    modifier = Modifier
                        .padding(if (fileData.type == FileType.File) 20.dp else 0.dp)
                        .height(100.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                    failure = placeholder(R.drawable.file_icon_text),
                )

                /// show text if file
                if (fileData.type == FileType.File)
                    Text(
                        text = fileData.name,
                        modifier = Modifier
                            .padding(1.dp)
                            .background(Color.Gray.copy(alpha = 0.5f))
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth(),
                        color = Color.White,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                /// Video Icon in videos
                if (fileData.type == FileType.Video) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_baseline_play_circle_outline_white_24),
                        contentDescription = "",
                        modifier = Modifier
                            .size(30.dp)
                            .align(Alignment.Center)
                    )
                }
            }
        }

        @Composable
        fun BottomSheetMenu(navController: NavHostController) {
            // Each row navigates to Server with its DeviceType. The cards use scale 0.8, so they
            // are 80 dp tall with 48 dp icons.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp), verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                MyUi.TextHeading(text = "Send Files To")
                Spacer(modifier = Modifier.height(10.dp))
                MyUi.ListBtn(
                    iconRes = R.drawable.laptop, text = "PC",
                    scale = 0.8f
                ) {
                    navController.navigate(Server.Screen(DeviceType.PC))
                }
                MyUi.ListBtn(
                    iconRes = R.drawable.macbook, text = "Mac",
                    scale = 0.8f
                ) {
                    navController.navigate(Server.Screen(DeviceType.MAC))
                }
                MyUi.ListBtn(
                    iconRes = R.drawable.phone, text = "Phone",
                    scale = 0.8f
                ) {
                    navController.navigate(Server.Screen(DeviceType.ANDROID))
                }
                MyUi.ListBtn(
                    iconRes = R.drawable.iphone_ipad, text = "iPhone - iPad",
                    scale = 0.8f
                ) {
                    navController.navigate(Server.Screen(DeviceType.IPHONE))
                }
            }
        }

        @Serializable
        object Screen
    }

    object Server : SendScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            TODO("Not yet implemented")
        }

        /**
         * The screen the navigation graph shows for Server routes, built from the DeviceType in
         * the route.
         */
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun Load(data: DeviceType) {
            val mContext = LocalContext.current
            // Filled by SendServerStarter. The initial address shows until then.
            val serverIP = remember { mutableStateOf("0.0.0.0") }
            // Count of connected devices as a string, updated from the server data flow.
            val totalDevices = remember { mutableStateOf("0") }
            val hostId = remember { mutableStateOf("") }
            val isProPurchased = remember { mutableStateOf(AppStat.isProPurchased(mContext)) }
            // There is no else branch, and a when expression over an enum must be exhaustive, so
            // DeviceType has exactly these four values; adding one requires a title here.
            val topBarTitle = when (data) {
                DeviceType.PC -> "Send To PC"
                DeviceType.MAC -> "Send To Mac"
                DeviceType.ANDROID -> "Send To Phone"
                DeviceType.IPHONE -> "Send To iPhone/iPad"
            }
            val showAlert = remember { mutableStateOf(false) }
            val showHotspotAlert = remember { mutableStateOf(false) }
            val showUpdateHotspotDetailsDialog = remember { mutableStateOf(false) }
            val showHotSpotQrCodeDialog = remember { mutableStateOf(false) }
            val bottomSheetScaffoldState = rememberBottomSheetScaffoldState()
            val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
            val coroutineScope = rememberCoroutineScope()

            // Once the server has started, collectLatest keeps running for the life of the screen,
            // so any statement placed after it in this block would never run.
            LaunchedEffect(key1 = Unit) {
                // Looks up the address and host id and starts the SendServer with appData's files.
                SendServerStarter(serverIP, mContext, hostId)()
                appData.getServerData().collectLatest { serverData ->
                    totalDevices.value = "${serverData.totalConnected}"
                }
            }

            BottomSheetScaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                scaffoldState = bottomSheetScaffoldState,
                sheetPeekHeight = 40.dp,
                sheetContainerColor = MaterialTheme.colorScheme.surface,
                sheetContentColor = MaterialTheme.colorScheme.surface,
                topBar = {
                    // Sending to a phone, Mac or iPhone, the bar carries the hotspot QR code icon.
                    if (data != DeviceType.PC)
                        SendScreenTopBar(topBarTitle, data, mContext, showUpdateHotspotDetailsDialog, showHotSpotQrCodeDialog)
                    else MyUi.TopAppBar(title = topBarTitle) {
                        // Hides the warning card and opens the hotspot instructions.
                        IconButton(onClick = { showAlert.value = false; showHotspotAlert.value = true }) {
                            Icon(
                                painterResource(R.drawable.eye), contentDescription = "change port",
                                Modifier.size(25.dp)
                            )
                        }
                    }
                },
                sheetContent = { HowToSendSheetContent(data)(this) },
                content = {
                    //// Device Connected ui
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(it),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The warning appears only when showAlert is set and the user has not
                        // bought pro.
                        if (showAlert.value)
                            if (!isProPurchased.value)
                                WarningCard(modifier = Modifier.padding(start = 10.dp, end = 10.dp, top = 5.dp))

                        HotspotDetailsCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(10.dp),
                            enabled = false
                        )

                        // Receives the address and count states themselves, so it updates as they
                        // change.
                        TransferServerUi(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp)
                                .background(Color.Green.copy(alpha = 0.4f), MaterialTheme.shapes.large)
                                .padding()
                                .align(Alignment.CenterHorizontally),
                            type = data,
                            ipAddress = serverIP,
                            totalConnectedDevice = totalDevices
                        )
                    }

                    //// Dialog
                    if (showHotspotAlert.value) {
                        // The dialog reports its new visibility through the callback.
                        HotspotInstructionDialog(mContext) { showHotspotAlert.value = it }
                    }
                    if (showUpdateHotspotDetailsDialog.value) {
                        MyUi.Dialog.UpdateHotSpotDetails(showUpdateHotspotDetailsDialog)
                    }
                    if (showHotSpotQrCodeDialog.value) {
                        // getHotSpotDetails returns a name and password pair, which is
                        // destructured here.
                        val (ssid, password) = AppStat.getHotSpotDetails(mContext)
                        // "update" closes the QR code and reopens the details.
                        MyUi.Dialog.ShowWifiQrCode(showHotSpotQrCodeDialog, ssid, password) {
                            showUpdateHotspotDetailsDialog.value = true
                        }
                    }

                    if (!isProPurchased.value)
                        coroutineScope.launch {
                            // A true donation flag opens the hotspot instructions; false shows the
                            // warning card instead.
                            AppStat.isDonationPending.collectLatest { value ->
                                if (value) {
                                    showHotspotAlert.value = true
                                } else {
                                    showAlert.value = true
                                }
                            }
                        }
                },
            )
        }

        @Serializable
        data class Screen(val data: DeviceType)
    }

    /**
     * Each step draws itself with the nav controller. Server takes its own DeviceType overload.
     */
    @Composable
    abstract fun Load(navController: NavHostController)
}
