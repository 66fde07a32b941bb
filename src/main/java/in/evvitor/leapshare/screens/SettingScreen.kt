/*
 * Draws the settings list and the about page as two objects of a sealed SettingScreen, each with
 * its own serializable route. The settings list is made of SettingsItem rows, and the about page
 * is made of MyUi headings and buttons. Most rows start an outside activity through
 * Helper.openLink or a mail intent. Rate Us opens the rating dialog, About navigates to its page,
 * and the pro button starts a purchase through BillingHelper, whose callback updates the
 * remembered pro flag.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.BillingHelper
import `in`.evvitor.leapshare.BillingHelperListener
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R
import kotlinx.serialization.Serializable

@Preview(showBackground = true)
@Composable
fun SettingPreview() {
    LeapShareTheme {

    }
}

sealed class SettingScreen {
    abstract @Composable
    /**
     * Draws the page; navHostController is used for moving between the two pages.
     */
    fun Load(navHostController: NavHostController)

    companion object {
        // A full-width row inside a text button: icon, bold heading, and a lighter subheading.
        // With isIcon true the drawable is drawn as an Icon tinted one fixed colour; with false it
        // is drawn as an Image in its own colours, as the PC row does with the launcher artwork.
        @Composable
        fun SettingsItem(
            heading: String, subHeading: String, drawable: Int, isIcon: Boolean = true,
            onClick: () -> Unit,
        ) {
            // onClick is the row's only action; everything inside is layout.
            TextButton(onClick = onClick) {
                Row(
                    Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isIcon) {
                        Icon(
                            painterResource(drawable),
                            contentDescription = "Icon",
                            Modifier
                                .size(30.dp)
                                .padding(3.dp),
                            tint = Color(0xFF1A9AAB)
                        )
                    } else {
                        Image(
                            painterResource(drawable),
                            contentDescription = "Icon",
                            Modifier.size(30.dp),
                            alignment = Alignment.CenterStart
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Column() {
                        // The heading uses titleMedium and the subheading labelMedium at 80%
                        // opacity.
                        Text(
                            heading,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            subHeading,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
        }
    }

    object Main : SettingScreen() {
        @Serializable
        object Screen

        @Composable
        override fun Load(navHostController: NavHostController) {
            val context = LocalContext.current
            val showDialog = remember { mutableStateOf(false) }
            // Held as state so the purchase callback can hide the pro button without the screen
            // being reopened.
            val isProPurchased = remember { mutableStateOf(AppStat.isProPurchased(context)) }
            Column(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                MyUi.TopAppBar("Settings")
                SettingsItem(
                    "Leap Share For PC",
                    "Download Leap Share app for PC",
                    R.drawable.ic_launcher_foreground,
                    isIcon = false
                ) {
                    Helper.openLink(
                        context,
                        "https://www.microsoft.com/en-us/p/leap-share-share-files-photos-videos-and-messages/9mzn0dcg5pvm"
                    )
                }
                SettingsItem(
                    "Feedback",
                    "Please provide Feedback/Suggestion to us",
                    R.drawable.baseline_feedback_24
                ) {
                    // A mailto URI with the recipient and subject as query parameters. Uri.Builder
                    // encodes each value.
                    val data = Uri.Builder()
                        .scheme("mailto")
                        .appendQueryParameter("to", "support@company.example")
                        .appendQueryParameter("subject", "Feedback/Suggestions For Leap Share")
                        .build()
                    // Wrapped in a chooser so the user picks the mail app; the null bundle means
                    // no launch options.
                    ContextCompat.startActivity(
                        context,
                        Intent.createChooser(
                            Intent(Intent.ACTION_SENDTO, data),
                            "Give feedback by E-mail"
                        ),
                        null
                    )
                }
                SettingsItem(
                    "Update",
                    "Check for update on Play Store",
                    R.drawable.baseline_system_update_24
                ) {
                    Helper.openLink(
                        context,
                        "https://play.google.com/store/apps/details?id=in.evvitor.leapshare"
                    )
                }
                SettingsItem(
                    "Rate Us",
                    "Please provide rating if you like the app",
                    R.drawable.baseline_thumb_up_24
                ) {
                    // Opens the rating dialog drawn at the end of Load.
                    showDialog.value = true
                }
                SettingsItem(
                    "Fallow Us",
                    "Fallow us on social media",
                    R.drawable.icon_insta
                ) {
                    Helper.openLink(context, "https://www.instagram.com/example_app")
                }
                // The subtitle is the version string resource.
                SettingsItem(
                    "About",
                    stringResource(R.string.version),
                    R.drawable.baseline_info_24
                ) {
                    navHostController.navigate(About.Screen)
                }
                // The weighted spacer pushes the pro button to the bottom of the column.
                Spacer(Modifier.weight(1f))
                if (!isProPurchased.value) {
                    MyUi.Button(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .height(50.dp),
                        "UnLock Pro Features"
                    ) {
                        // A new BillingHelper is created for each press.
                        BillingHelper(context, object : BillingHelperListener {
                            override fun billingCompleted() {
                                // The flag changes only when a purchase is now recorded, so a
                                // cancelled purchase leaves the button on screen.
                                if (AppStat.isProPurchased(context)) {
                                    isProPurchased.value = AppStat.isProPurchased(context)
                                }
                            }
                        }).buyProVersion()
                    }
                }
                Spacer(Modifier.height(20.dp))
            }
            // Drawn outside the column, so it overlays the whole screen.
            if (showDialog.value) MyUi.Dialog.ShowRatingDialog(showDialog)
        }
    }

    object About : SettingScreen() {
        @Serializable
        object Screen

        @Composable
        override fun Load(navHostController: NavHostController) {
            val context = LocalContext.current
            // verticalScroll lets the long static text scroll.
            Column(Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .verticalScroll(rememberScrollState())) {
                // Top AppBar
                MyUi.TopAppBar("About")
                Spacer(Modifier.height(20.dp))

                // App Icon
                Image(
                    painterResource(R.drawable.ic_launcher_foreground),
                    "Leap Share icon",
                    Modifier
                        .size(100.dp)
                        .align(Alignment.CenterHorizontally)
                )

                // App Info
                MyUi.TextHeading(Modifier.align(Alignment.CenterHorizontally), "Leap Share", 25)
                Spacer(Modifier.height(10.dp))
                MyUi.TextHeading(
                    Modifier.align(Alignment.CenterHorizontally),
                    "By Example Company",
                    16
                )
                Spacer(Modifier.height(5.dp))
                MyUi.TextHeading(
                    Modifier.align(Alignment.CenterHorizontally),
                    stringResource(R.string.version), 16
                )
                Spacer(Modifier.height(20.dp))
                // The sections follow one pattern: a size-18 heading, a small spacer, then the
                // body text from a string resource.
                Column(Modifier.padding(10.dp)) {
                    // About US
                    MyUi.TextHeading(text = "About Us", fontSize = 18)
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.about_us_content),
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Spacer(Modifier.height(20.dp))

                    // Our Vision
                    MyUi.TextHeading(text = "Our Vision", fontSize = 18)
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.our_vision_content),
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Spacer(Modifier.height(20.dp))

                    // What We Offer ?
                    MyUi.TextHeading(text = "What We Offer", fontSize = 18)
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.what_we_offer_content),
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Spacer(Modifier.height(20.dp))

                    // Why choose LeapShare?
                    MyUi.TextHeading(text = "Why choose Leap Share?", fontSize = 18)
                    Spacer(Modifier.height(10.dp))
                    // The numbered points get an extra 10 dp of padding, and their bodies a
                    // further 15 dp indent.
                    Column(Modifier.padding(10.dp)) {
                        MyUi.TextHeading(text = "1.Seamless Connectivity", fontSize = 18)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            text = stringResource(R.string.why_choose_leap_share_content_1),
                            modifier = Modifier.padding(start = 15.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(5.dp))

                        // High-Speed Transfers
                        MyUi.TextHeading(text = "2.High-Speed Transfers", fontSize = 18)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            text = stringResource(R.string.why_choose_leap_share_content_2),
                            modifier = Modifier.padding(start = 15.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(5.dp))

                        // Secure and Private
                        MyUi.TextHeading(text = "3.Secure and Private", fontSize = 18)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            text = stringResource(R.string.why_choose_leap_share_content_3),
                            modifier = Modifier.padding(start = 15.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(5.dp))

                        // User-Friendly Interface
                        MyUi.TextHeading(text = "4.User-Friendly Interface", fontSize = 18)
                        Spacer(Modifier.height(5.dp))
                        Text(
                            text = stringResource(R.string.why_choose_leap_share_content_4),
                            modifier = Modifier.padding(start = 15.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                    Spacer(Modifier.height(20.dp))

                    // Join Us
                    MyUi.TextHeading(text = "Join Us", fontSize = 18)
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = stringResource(R.string.join_us_content),
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    Spacer(Modifier.height(20.dp))

                    // Contact Us
                    MyUi.TextHeading(text = "Contact Us", fontSize = 18)
                    Spacer(Modifier.height(5.dp))

                    // Mail Button
                    MyUi.Button(
                        Modifier
                            .width(200.dp)
                            .padding(horizontal = 10.dp),
                        "Mail"
                    ) {
                        // Sends the same feedback mail as the settings row.
                        onClickMail(context)
                    }
                    Spacer(Modifier.height(5.dp))

                    // Twitter Button
                    MyUi.Button(
                        Modifier
                            .width(200.dp)
                            .padding(horizontal = 10.dp),
                        "Twitter"
                    ) {
                        onClickTwitter(context)
                    }

                    Spacer(Modifier.height(20.dp))
                    // Website
                    MyUi.TextHeading(text = "Website And Privacy Policy", fontSize = 18)
                    Spacer(Modifier.height(5.dp))

                    // Website Button
                    MyUi.Button(
                        Modifier
                            .width(200.dp)
                            .padding(horizontal = 10.dp),
                        "Website"
                    ) {
                        onClickWebsite(context)
                    }
                    Spacer(Modifier.height(5.dp))

                    // Privacy Policy Button
                    MyUi.Button(
                        Modifier
                            .width(200.dp)
                            .padding(horizontal = 10.dp),
                        "Privacy Policy"
                    ) {
                        onClickPrivacyPolicy(context)
                    }
                }
            }
        }

        /**
         * Uses the same mailto URI as the settings Feedback row, but starts it directly, without a
         * chooser.
         */
        private fun onClickMail(context: Context) {
            val data = Uri.Builder()
                .scheme("mailto")
                .appendQueryParameter("to", "support@company.example")
                .appendQueryParameter("subject", "Feedback/Suggestions For Leap Share")
                .build()
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, data),
                null
            )
        }

        /**
         * Each of these links opens through Helper.openLink.
         */
        private fun onClickTwitter(context: Context) {
            Helper.openLink(context, "https://twitter.com/example_company")
        }

        private fun onClickWebsite(context: Context) {
            Helper.openLink(context, "http://www.company.example/")
        }

        private fun onClickPrivacyPolicy(context: Context) {
            Helper.openLink(context, "http://www.company.example/p/privacy-policy-information-collection.html")
        }
    }

}
