package `in`.evvitor.leapshare

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.facebook.ads.AdSize

object MyUi {

    object Ads {
        /**
         * Lays out a labelled header strip, a tappable 50dp promo row, and then the banner from
         * FacebookAds, in that order, top to bottom.
         */
        @Composable
        fun FacebookAdsWithBackground(adsId: String, bannerSize: AdSize) {
            val context = LocalContext.current
            // Created during composition, because launchers cannot be registered inside a click
            // handler; the result callback is empty because nothing is read back from the opened
            // page.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}


            Column(
                modifier = Modifier.fillMaxWidth().padding(0.dp, 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(text = "Advertisement", color = Color.Black, fontSize = 10.sp)
                    // Takes all leftover width in the row, pushing the info button to the far end.
                    Spacer(Modifier.weight(1f))
                    // The 22dp height is below the default button size; with 5dp top and 2dp
                    // bottom padding the icon gets 22 - 5 - 2 = 15dp.
                    IconButton(
                        onClick = {
                            Toast.makeText(
                                context,
                                "UnLock pro features to remove ads",
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        modifier = Modifier
                            .height(22.dp)
                            .padding(start = 0.dp, top = 5.dp, end = 0.dp, bottom = 2.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Default.Info,
                                contentDescription = "Info.",
                                modifier = Modifier
                            )
                        })
                }

                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .padding(0.dp, 0.dp)
                            .background(Color.White)
                            .clickable {
                                // launch throws ActivityNotFoundException when no installed app
                                // handles the VIEW intent; the catch keeps the tap from crashing,
                                // so the tap then does nothing.
                                try {
                                    val intent =
                                        Intent("android.intent.action.VIEW").apply {
                                            this.data =
                                                Uri.parse("https://www.instagram.com/ExampleAccount")
                                        }
                                    launcher.launch(intent)
                                } catch (_: Exception) {
                                }
                            },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painterResource(R.drawable.ic_launcher_foreground),
                            contentDescription = "Ad"
                        )
                        Spacer(Modifier.width(20.dp))
                        Text(
                            text = "Follow us on Insta @ExampleAccount",
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )

                    }
                }

                // adsId and bannerSize are passed through unchanged; this banner always sits below
                // the header and promo row.
                FacebookAds(adsId, bannerSize)
            }
        }
    }
}
