package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

object MyUi {
    object Ads {
        @Composable
        fun FacebookAds(adsId: String, bannerSize: AdSize) {
            val context = LocalContext.current
            // The banner is created and loaded once, then kept across recompositions.
            val view = remember {
                // Since remember takes no keys, a later change to adsId or bannerSize keeps
                // showing the first banner.
                AdView(context, adsId, bannerSize).apply {
                    loadAd()
                }
            }

            DisposableEffect(Unit) {
                onDispose {
                }
            }
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The factory returns the remembered AdView, so the loaded banner is attached
                // instead of building a new one.
                AndroidView({view})
            }
        }
    }
}
