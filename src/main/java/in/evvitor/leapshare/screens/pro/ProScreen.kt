/*
 * Shows the list of pro features and a full-screen promo pager that leads to the purchase. Main
 * keeps three pieces of state: whether the promo is open, which feature was tapped, and the pro
 * flag read from AppStat. Tapping a feature navigates to its route when pro is owned, or otherwise
 * opens the promo with its pages reordered so the tapped feature comes first. A remembered
 * BillingHelper runs the purchase, and its callback refreshes the pro flag and closes the promo.
 */
package `in`.evvitor.leapshare.screens.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.BillingHelper
import `in`.evvitor.leapshare.BillingHelperListener
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.screens.SettingScreen
import kotlinx.serialization.Serializable

@Preview(showBackground = true)
@Composable
fun PreviewProScreen() {
    LeapShareTheme(darkTheme = false) {

    }
}

sealed class ProScreen {

    @Composable
    abstract fun Load(navHostController: NavHostController)

    object Main : ProScreen() {

        /**
         * Main Screen
         * */
        @Serializable
        object Screen

        // One promo page: a title, a description, and a screenshot drawable.
        data class ProFeaturePromo(
            val title: String,
            val description: String,
            @DrawableRes val imageResource: Int
        )

        // Each feature pairs a label and icon with the route object passed to navigate. route is
        // Any because the routes are unrelated serializable types. NoAds has no screen, so its
        // route is an empty string; this file never navigates to it.
        enum class ProFeatures(val featName: String, @DrawableRes val icon: Int, val route: Any) {

            ShareTextToPC(
                "Share Text to PC",
                R.drawable.icon_chat,
                ShareTextScreen.Main.Screen
            ),

            CreateAndShareQRCode(
                "Create & Share QR Code",
                R.drawable.icon_qr_code,
                CreateQrCodeScreen.Main.Screen
            ),

            ScanQR(
                "Scan QR Code",
                R.drawable.icon_scan_qr_code,
                ScanQRCodeScreen.Main.Screen
            ),

            SecureDrive(
                "Secure Folder",
                R.drawable.icons_folder,
                SecureFolderScreen.Main.Screen
            ),

            NoAds(
                "No Ads",
                R.drawable.icon_no_ads,
                ""
            )

        }


        @SuppressLint("StateFlowValueCalledInComposition")
        @Composable
        override fun Load(navHostController: NavHostController) {

            val context = LocalContext.current

            // Whether the promo is open. Feature taps set it; close, dismiss and a finished
            // purchase clear it.
            var showPurchaseDialog = remember { mutableStateOf(false) }
            // The feature whose page opens first. It is NoAds until a feature is tapped.
            var featureRequested = remember { mutableStateOf(ProFeatures.NoAds) }

            // NoAds is left out of this list and drawn separately below, for non-pro users only.
            val listOfFeats = listOf(
                ProFeatures.ShareTextToPC,
                ProFeatures.CreateAndShareQRCode,
                ProFeatures.ScanQR,
                ProFeatures.SecureDrive
            )

            val isProPurchased = remember { mutableStateOf(AppStat.isProPurchased(context)) }


            // to buy the pro version
            val billingHelper = remember {
                // Remembered, so one helper serves every purchase press while this screen is
                // shown. Its callback writes the two states above.
                BillingHelper(context, object : BillingHelperListener {

                    override fun billingCompleted() {
                        isProPurchased.value = AppStat.isProPurchased(context)
                        showPurchaseDialog.value = false
                    }

                })
            }


            Column(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                MyUi.TopAppBar("Pro Features") {
                    MyUi.Button.Icon {
                        navHostController.navigate(SettingScreen.Main.Screen)
                    }
                }

                Spacer(Modifier.weight(1f))

                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                        .padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Spacer(Modifier.height(70.dp))

                    // Pro users see a plain heading; everyone else sees a lock icon beside the
                    // unlock heading.
                    if (isProPurchased.value) {
                        MyUi.TextHeading(text = "Pro Features", fontSize = 24)
                    } else {
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Icon(
                                Icons.Default.Lock,
                                "",
                                Modifier.size(33.dp),
                                MaterialTheme.colorScheme.onSurfaceVariant
                            )

                            Spacer(Modifier.width(10.dp))

                            MyUi.TextHeading(text = "Unlock Pro Features", fontSize = 24)
                        }
                    }

                    Spacer(Modifier.height(30.dp))


                    // selected = true adds the arrow button, which runs the same handler as the
                    // card.
                    listOfFeats.forEach { features ->
                        MyUi.ListBtn(
                            iconRes = features.icon,
                            text = features.featName,
                            selected = true
                        ) {

                            if (isProPurchased.value) {
                                navHostController.navigate(features.route)
                            } else {
                                showPurchaseDialog.value = true
                                featureRequested.value = features
                            }

                        }
                        Spacer(Modifier.height(10.dp))
                    }

                    if (!isProPurchased.value) {
                        MyUi.ListBtn(
                            iconRes = ProFeatures.NoAds.icon, text = ProFeatures.NoAds.featName, selected = true
                        ) {
                            showPurchaseDialog.value = true
                            featureRequested.value = ProFeatures.NoAds
                        }
                    }

                    Spacer(Modifier.height(70.dp))
                }

                if (showPurchaseDialog.value) {
                    // Dismiss and Close both just hide the dialog; Purchase starts the billing
                    // flow.
                    RequestedProFeaturePromo(
                        featureRequested.value,
                        { showPurchaseDialog.value = false },
                        { showPurchaseDialog.value = false },
                        { billingHelper.buyProVersion() }
                    )
                }

                Spacer(Modifier.weight(1f))

            }
        }


        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun RequestedProFeaturePromo(
            requestedFeat: ProFeatures,
            onDismiss: () -> Unit,
            onCloseClick: () -> Unit,
            onPurchaseClick: () -> Unit
        ) {

            // Six fixed pages. The secure folder has two screenshots, at indices 3 and 4.
            val listForCurrentPage = listOf(
                ProFeaturePromo(
                    "Share Text",
                    "Share text, links between your phone and PC",
                    R.drawable.screenshot_chat
                ),
                ProFeaturePromo(
                    "Create QR Code",
                    "Create and share QR code",
                    R.drawable.screenshot_create_qr_code
                ),
                ProFeaturePromo(
                    "Scan QR Code",
                    "Scan any QR code and bar code",
                    R.drawable.screenshot_scan_qr_code
                ),
                ProFeaturePromo(
                    "Secure Folder",
                    "Securely store your files in a secure folder with a password",
                    R.drawable.screenshot_secure_folder_1
                ),
                ProFeaturePromo(
                    "Secure Folder",
                    "Securely store your files in a secure folder with a password",
                    R.drawable.screenshot_secure_forlder_2
                ),
                ProFeaturePromo(
                    "No Ads",
                    "Enjoy an ads free experience",
                    R.drawable.screenshot_no_ads
                ),
            )
                .let { list ->
                    when (requestedFeat) {
                        // ShareTextToPC keeps the list as it is. CreateAndShareQRCode gives
                        // create, share, scan, secure 1, secure 2, no ads. NoAds gives no ads,
                        // share, create, scan, secure 1, secure 2.
                        ProFeatures.ShareTextToPC -> list
                        ProFeatures.CreateAndShareQRCode -> list.moveToFirst(1)
                        ProFeatures.ScanQR -> list.moveToFirst(2)
                        ProFeatures.SecureDrive -> list.moveToFirst(3)
                        ProFeatures.NoAds -> list.moveToFirst(5)
                    }
                }


            // usePlatformDefaultWidth false, together with fillMaxSize on the surface, makes the
            // dialog cover the whole screen. Back presses and outside taps call onDismiss.
            BasicAlertDialog(
                onDismissRequest = onDismiss, properties = DialogProperties(
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                    usePlatformDefaultWidth = false,
                    decorFitsSystemWindows = false
                )
            ) {

                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(vertical = 24.dp, horizontal = 0.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {


                        Row(
                            modifier = Modifier.padding(
                                start = 16.dp, top = 24.dp, end = 16.dp, bottom = 0.dp
                            ).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            Icon(
                                Icons.Default.Lock,
                                "lock icon",
                                Modifier.size(24.dp)
                            )

                            Spacer(Modifier.width(16.dp))

                            MyUi.TextHeading(text = "Unlock Pro Features")

                            Spacer(Modifier.weight(1f))

                            TextButton(onClick = onCloseClick) {
                                Text("Close")
                            }
                        }

                        // The page count comes from the list: six pages.
                        val pagerState = rememberPagerState { listForCurrentPage.size }
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxWidth().weight(1f).padding(
                                horizontal = 0.dp,
                                vertical = 10.dp
                            )
                        ) { page ->
                            Column(
                                Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                Text(
                                    listForCurrentPage[page].title,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.headlineMedium
                                )

                                Text(
                                    listForCurrentPage[page].description,
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.titleMedium
                                )

                                Image(
                                    painter = painterResource(id = listForCurrentPage[page].imageResource),
                                    contentDescription = listForCurrentPage[page].title,
                                    modifier = Modifier.weight(1f),
                                    contentScale = ContentScale.FillHeight
                                )

                            }
                        }

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The dot row is fixed at six, matching the six promo pages, so a
                            // change to the list needs a matching change here. The dot for
                            // pagerState.currentPage is grey and the others are white.
                            repeat(6) { curr ->
                                Box(
                                    modifier = Modifier
                                        .size(10.dp).background(
                                            color = if (curr == pagerState.currentPage) Color.Gray else Color.White,
                                            shape = CircleShape
                                        )
                                )
                            }
                        }


                        Spacer(Modifier.height(15.dp))

                        ElevatedButton(
                            onClick = onPurchaseClick,
                            modifier = Modifier.padding(
                                horizontal = 24.dp,
                                vertical = 0.dp
                            ).fillMaxWidth().height(48.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.tertiary,
                                contentColor = MaterialTheme.colorScheme.onTertiary,
                            )
                        ) {
                            Text("Purchase")
                        }

                    }
                }
            }

        }

        // Moves the item at [index] to the front; the second secure folder page follows the first one
        private fun <T> List<T>.moveToFirst(index: Int): List<T> {

            // Works on a copy, so the list it is called on stays unchanged.
            val list = this.toMutableList()

            // removeAt returns the removed item, which is then inserted at the front: index 2
            // turns share, create, scan, … into scan, share, create, ….
            list.add(0, list.removeAt(index))

            // After the first secure page moves from index 3 to the front, the second is still at
            // index 4. Moving it to index 1 gives secure 1, secure 2, share, create, scan, no ads.
            if (index == 3) {
                list.add(1, list.removeAt(4))
            }

            return list.toList()

        }

    }

}
