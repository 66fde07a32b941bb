/*
 * Collects the app's reusable Compose pieces in one object, MyUi. Its nested objects group text
 * styles, buttons, dialogs, ad banners, web views, how-to instructions and the connect displays of
 * the transfer screens. Most pieces are stateless and take their data and callbacks from the
 * screens. The few that hold state remember it locally and fill it from a LaunchedEffect keyed on
 * Unit, which runs once each time the piece enters composition. Several pieces build the same link
 * form, http plus a local address plus port 8080, so the port must stay the same across them.
 * Platform views are embedded through AndroidView.
 */
package `in`.evvitor.leapshare

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.util.Log
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.StrokeCap
import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.graphics.res.animatedVectorResource
import androidx.compose.animation.graphics.res.rememberAnimatedVectorPainter
import androidx.compose.animation.graphics.vector.AnimatedImageVector
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.journeyapps.barcodescanner.BarcodeView
import kotlinx.coroutines.delay
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.IconButton
import androidx.compose.ui.res.painterResource
import android.content.ClipData
import android.content.ClipboardManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.vector.ImageVector
import android.graphics.Bitmap
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.material3.HorizontalDivider
import android.net.wifi.WifiManager
import android.text.format.Formatter
import androidx.compose.material3.Text as MaterialText
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.material3.Button
import androidx.compose.material3.TextField
import androidx.compose.ui.text.TextStyle


@Preview(showBackground = true)
@Composable
fun PreviewMyUiLight() {
    LeapShareTheme(darkTheme = false) {

    }
}

object MyUi {

    /**
     * Bold, centred heading in the onSurface colour. fontSize is a plain Int converted to sp, so
     * the default 20 becomes 20.sp.
     */
    @Composable
    fun TextHeading(modifier: Modifier = Modifier, text: String, fontSize: Int = 20) {
        Text(
            text = text, modifier = modifier,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = fontSize.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
    }

    /**
     * Bold subheading in onSurfaceVariant, centred unless textAlign says otherwise. Text beyond
     * maxLines ends in an ellipsis; the default Int.MAX_VALUE means no line limit.
     */
    @Composable
    fun TextSubHeading(
        modifier: Modifier = Modifier,
        text: String,
        fontSize: Int = 16,
        maxLines: Int = Int.MAX_VALUE,
        textAlign: TextAlign = TextAlign.Center
    ) {
        Text(
            text = text, modifier = modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = fontSize.sp, fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis, maxLines = maxLines,
            textAlign = textAlign
        )
    }

    /**
     * Tonal button with elevated-button elevation, labelled with name, that calls onClick when
     * pressed.
     */
    @Composable
    fun Button(modifier: Modifier = Modifier, name: String, index: Int = 0, onClick: () -> Unit) {
        FilledTonalButton(
            onClick = onClick,
            modifier = modifier,
            elevation = ButtonDefaults.elevatedButtonElevation(),
            content = { Text(text = name) }
        )
    }

    /**
     * Plain text whose colour and decoration come from the caller. Unlike the headings, it sets no
     * weight, alignment or overflow handling, so text past maxLines is clipped.
     */
    @Composable
    fun DefaultText(
        modifier: Modifier = Modifier, text: String, fontSize: Int = 14,
        maxLines: Int = Int.MAX_VALUE,
        color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
        decoration: TextDecoration? = null
    ) {
        Text(
            text = text, modifier = modifier, color = color,
            fontSize = fontSize.sp, textDecoration = decoration,
            maxLines = maxLines,
        )
    }

    /**
     * A fixed 50 dp bar. SpaceBetween puts the title at the start and the content slot at the end;
     * screens pass icon buttons into that slot.
     */
    @Composable
    fun TopAppBar(title: String, content: @Composable () -> Unit = {}) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(MaterialTheme.colorScheme.primaryContainer),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            content()
        }
    }
    /**
     * Full-width card whose height scales with scale: 1 gives 100 dp, 0.8 gives 80 dp. Tapping
     * anywhere on the card calls onClick, and when selected is true the trailing arrow button
     * calls it too.
     */
    @Composable
    fun ListBtn(modifier: Modifier = Modifier, iconRes:Int, text:String, scale:Float=1f,selected:Boolean=false,onClick: () -> Unit){
        Card(modifier = modifier
            .fillMaxWidth()
            .height(
                (100 * (scale)).dp
            )
            .clickable { onClick() },
            shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
            )
        ) {

            ListBtnContent(selected, iconRes, scale, onClick, text)
        }
    }

    /**
     * Same card without fillMaxWidth, so the caller's modifier sets the width. Its arrow is a
     * plain icon rather than a button, so only the card itself reacts to taps.
     */
    @Composable
    fun ListBtnNew(
        modifier: Modifier = Modifier,
        iconRes: Int,
        text: String,
        scale: Float = 1f,
        selected: Boolean = false,
        onClick: () -> Unit
    ) {
        Card(
            modifier = modifier
                .height(
                    (100 * (scale)).dp
                )
                .clickable { onClick() },
            shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
            )
        ) {

            ListBtnNewContent(selected, iconRes, scale, text)
        }
    }

    // iconRes is the drawable shown at the start; selected adds the arrow at the end, which runs
    // onClick like the card does.
    @Composable
    private fun ListBtnContent(selected: Boolean, iconRes: Int, scale: Float, onClick: () -> Unit, text: String) {
        // The end slot holds an IconButton, so taps on the arrow are handled by the button rather
        // than by the card's clickable.
        ListBtnRow(iconRes, scale, text) {
            if (selected) IconButton(onClick = onClick) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null) }
        }
    }

    @Composable
    private fun ListBtnNewContent(selected: Boolean, iconRes: Int, scale: Float, text: String) {
        ListBtnRow(iconRes, scale, text) {
            if (selected) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.padding(12.dp))
        }
    }

    /**
     * Shared row layout for both card variants. Only the end slot differs between them.
     */
    @Composable
    private fun ListBtnRow(iconRes: Int, scale: Float, text: String, end: @Composable () -> Unit) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon size follows scale: 60 dp at 1, and 48 dp at 0.8.
            Image(painterResource(iconRes), contentDescription = text, modifier = Modifier.size((60 * scale).dp))
            Spacer(Modifier.width(15.dp))
            MaterialText(
                text = text, color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 20.sp, fontWeight = FontWeight.Bold
            )
            // A Spacer with weight 1 takes all the width left after the icon and text, which pins
            // the end slot to the right edge.
            Spacer(Modifier.weight(1f))
            end()
        }
    }
    /**
     * Embeds the platform RatingBar. factory builds it once with five stars; update runs after
     * creation and on later recompositions, each time logging the current rating and setting the
     * change listener again.
     */
    @Composable
    fun ComposeRatingBar(onRatingChange: (Int) -> Unit) {
        AndroidView(factory = { context ->
            RatingBar(context).apply {
                // A step of 1 allows only whole-star ratings, so toInt in the listener loses
                // nothing: 4.0 becomes 4.
                stepSize = 1f
                numStars = 5
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }, update = { ratingBar ->
            // Handle rating change
            Log.d("myLog", "ComposeRatingBar: ${ratingBar.rating}")
            ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                onRatingChange(rating.toInt())
            }
        })
    }

    // Lays out a circular progress indicator with its heading, subheading, percentage, note and slot content.
    @Composable
    fun CircleProgress(modifier: Modifier = Modifier,
                       progress: Float,
                       heading: MutableState<String>,
                       subHeading: MutableState<String>,
                       state: MutableState<String> = mutableStateOf(""),
                       content: @Composable () -> Unit = {}
    ) {

        // Three stacked parts. The heading block at the top and the note block at the bottom split
        // the free height equally through weight(1f), and the 200 dp ring between them keeps its
        // own size.
        Column(modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            Box(modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart) {

                Column(modifier = Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // heading and subHeading are read as state here, so writing new values into
                    // them from outside updates these texts.
                    Text.Heading(text = heading.value)
                    Spacer(Modifier.height(3.dp))
                    Text.SubHeading(text = subHeading.value, modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp) )
                }
            }

            Box(modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart) {
                // progress is passed as a lambda, so the indicator reads it when it draws. Values
                // are expected between 0 and 1.
                CircularProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.height(200.dp).width(200.dp).align(alignment = Alignment.Center),
                    strokeWidth = 15.dp,
                    trackColor = MaterialTheme.colorScheme.secondaryContainer,
                    strokeCap = StrokeCap.Round
                )
                // The percentage is truncated, not rounded: 0.427 shows 42%, 0.999 shows 99%, and
                // 1 shows 100%.
                Text(text = (((progress*100).toInt()).toString() + "%"),
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.displaySmall
                )
            }

            Column(modifier = Modifier
                .weight(1f)
                .fillMaxWidth().padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                Spacer(Modifier.weight(1f))
                Spacer(Modifier.height(10.dp))
                // state.value comes first, followed by a fixed warning on the next line. The
                // default argument creates a new empty state on every call, so only a state the
                // caller holds can change this first line.
                Text(text = (state.value + "\nPlease do not close app or move to another app"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                // The caller's slot goes at the very bottom, after the second weighted spacer.
                content()
            }
        }
    }

    // ============================================================================================================
    /*
        QR Code Scanner
    */
    @Composable
    fun QrCodeScanner(
        onQrCodeScanned: (String) -> Unit,
    ) {
        // Guards decodeContinuous so that the scan callback is registered only once, even though
        // update runs again on every recomposition.
        val isDecodeStarted = remember { mutableStateOf(false) }
        val barcodeView = remember { mutableStateOf<BarcodeView?>(null) }

        val modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)

        // Remembered, so AndroidView gets the same factory lambda every time.
        val factory = remember {
            { context: Context ->
                BarcodeView(context).apply {
                    // Resumes the preview as soon as the view is built, and stores the view in
                    // barcodeView.
                    resume()
                    barcodeView.value = this
                    // Requests camera id 0 and turns on autofocus through the view's camera
                    // settings.
                    cameraSettings.requestedCameraId = 0
                    cameraSettings.isAutoFocusEnabled = true
                }
            }
        }

        // Keyed on onQrCodeScanned, so a new callback gives a new update lambda. But because
        // isDecodeStarted is already true by then, the decoder keeps calling the callback it was
        // first given.
        val update = remember(onQrCodeScanned) {
            { qrCodeScanner: BarcodeView ->
                if (!isDecodeStarted.value) {
                    // Continuous decoding reports every barcode it reads, so onQrCodeScanned can
                    // receive the same text many times while a code stays in view.
                    qrCodeScanner.decodeContinuous {
                        onQrCodeScanned(it.text)
                    }
                    isDecodeStarted.value = true
                }
            }
        }

        // The view is fixed at 300 dp high and fills the available width.
        AndroidView(
            factory = factory,
            modifier = modifier,
            update = update
        )

    }

    // ============================================================================================================
    /*
     * Animated Icon
     */
    @Composable
    fun AnimatedIcon(
        drawableRes: Int,
        tint: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    ) {
        // drawableRes must name an animated-vector resource; this call loads it as an
        // AnimatedImageVector.
        val animatedImageVector =
            AnimatedImageVector.animatedVectorResource(id = drawableRes)

        // The painter animates whenever atEnd changes. Switching it once from false to true plays
        // the animation forward one time, and recomposition does not reset it.
        var atEnd by remember { mutableStateOf(false) }
        // Start the vector animation once the icon is first composed
        LaunchedEffect(Unit) {
            atEnd = true
        }
        // Tinted with onPrimaryContainer unless the caller passes another colour.
        Icon(
            painter = rememberAnimatedVectorPainter(
                animatedImageVector = animatedImageVector,
                atEnd = atEnd,
            ),
            contentDescription = "Timer",
            tint = tint,
        )
    }

    // ============================================================================================================
    /*
     * Tips
     */
    @Composable
    fun Tips(
        modifier: Modifier = Modifier,
        tips: List<String>,
    ) {
        // Starts with a fixed message that is not taken from tips. The first tip replaces it after
        // 3 seconds.
        val tip = remember { mutableStateOf("Do not close app during file sharing") }
        // Rotate through the given tips
        LaunchedEffect(Unit) {
            // index keeps growing and the modulo wraps it. With three tips the text shows tips[0],
            // tips[1], tips[2], then tips[0] again, changing every 3 seconds. An empty list never
            // enters the loop, so the fixed message stays on screen.
            var index = 0
            // Because the effect is keyed on Unit, only the tips list from the first composition
            // is used; a different list passed later is ignored.
            while (tips.isNotEmpty()) {
                delay(3000)
                tip.value = tips[index % tips.size]
                index++
            }
        }
        Box(
            modifier = modifier.fillMaxWidth()
        ) {
            // Each change of tip.value slides the new text down from above on a soft spring, while
            // the old text slides out downward.
            AnimatedContent(
                targetState = tip.value,
                transitionSpec = {
                    ContentTransform(
                        targetContentEnter = slideInVertically(
                            animationSpec = spring(stiffness = 50f)
                        ) { -it },
                        initialContentExit = slideOutVertically { it },
                    )
                },
                label = "",
            ) {
                // Each tip fills the width, is centred, and is limited to three lines.
                Text(
                    text = it,
                    textAlign = TextAlign.Center,
                    maxLines = 3,
                    modifier = Modifier
                        .fillMaxWidth()
                )
            }
        }
    }

    /**
     * Banner ad helpers built on the Audience Network AdView.
     */
    object Ads {
        @Composable
        fun FacebookAds(adsId: String, bannerSize: AdSize) {
            val context = LocalContext.current
            // The banner is created and loaded once, then kept across recompositions.
            val view = remember {
                // The placement id and size from the first composition build the view. Later calls
                // with a different adsId or bannerSize do not rebuild it, because remember has no
                // keys.
                AdView(context, adsId, bannerSize).apply {
                    loadAd()
                }
            }

            DisposableEffect(Unit) {
                onDispose {
                }
            }
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The factory returns the remembered view, so the same AdView is attached rather
                // than a new one being created.
                AndroidView({view})
            }
        }
        /**
         * Puts a white header labelled Advertisement with an info button, and then a clickable
         * promo row, above the banner.
         */
        @Composable
        fun FacebookAdsWithBackground(adsId: String, bannerSize: AdSize) {
            val context = LocalContext.current
            // The launcher's result callback is empty; the launcher is used only to start the
            // promo row's view intent.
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
                    Spacer(Modifier.weight(1f))
                    // The info button only shows a short toast about the pro version.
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
                                // Launching the view intent throws when no app can handle it. The
                                // catch ignores that, so the tap simply has no effect.
                                try {
                                    val intent =
                                        Intent(Intent.ACTION_VIEW).apply {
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

                // The banner itself comes last, below the promo row.
                FacebookAds(adsId, bannerSize)
            }
        }
    }

    /**
     * Button variants. Icon and IconTextButton take either a vector or a drawable resource.
     */
    object Button {
        // iconRes of 0 means the image vector is drawn instead of a drawable resource
        @Composable
        fun Icon(
            icon: ImageVector = Icons.Rounded.Settings,
            iconRes: Int = 0,
            tint: Color = MaterialTheme.colorScheme.onPrimaryContainer,
            onClick: () -> Unit
        ) {
            // The tint applies in both branches, so even a multicolour drawable is drawn in the
            // single tint colour.
            IconButton(onClick = onClick) {
                if (iconRes == 0) {
                    androidx.compose.material3.Icon(imageVector = icon, contentDescription = null, tint = tint)
                } else {
                    androidx.compose.material3.Icon(
                        painter = painterResource(iconRes),
                        contentDescription = null,
                        tint = tint
                    )
                }
            }
        }

        @Composable
        fun IconTextButton(
            text: String,
            icon: ImageVector = Icons.Rounded.Settings,
            iconRes: Int = 0,
            onClick: () -> Unit
        ) {
            // Uses the same rule as Icon: iconRes 0 draws the vector, and any other value loads
            // that drawable. The icon and text take the text button's content colour.
            TextButton(onClick = onClick) {
                if (iconRes == 0) {
                    androidx.compose.material3.Icon(imageVector = icon, contentDescription = null)
                } else {
                    androidx.compose.material3.Icon(painter = painterResource(iconRes), contentDescription = null)
                }
                Text(text = text)
            }
        }

        @Composable
        fun Default(text: String, width: Int = 250, onClick: () -> Unit) {
            // Filled button with a fixed width in dp, 250 by default, labelled with text.
            androidx.compose.material3.Button(onClick = onClick, modifier = Modifier.width(width.dp)) {
                Text(text = text)
            }
        }
    }

    /**
     * Compose wrappers around android.webkit.WebView for the chat page, for plain pages, and for
     * pages that start downloads.
     */
    object ComposeWebView {
        @Composable
        fun Chat(url: String) {
            val context = LocalContext.current
            // JavaScript and DOM storage are turned on, and a WebAppInterface is exposed to the
            // page as the global object Android, so page scripts can call Android.copyText. update
            // calls loadUrl on every recomposition of Chat, not only when url changes.
            AndroidView(factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Setting any WebViewClient, even an empty one, keeps link navigation inside
                    // this view instead of passing links to another app.
                    webViewClient = object : WebViewClient() {}
                    addJavascriptInterface(WebAppInterface(context), "Android")
                }
            }, update = {
                it.loadUrl(url)
            })
        }

        @Composable
        fun WebView(url: String) {
            // JavaScript is on and multiple windows are supported. A plain WebViewClient keeps
            // links inside this view. The page is loaded in factory, and update loads url again on
            // recomposition.
            AndroidView(factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    settings.setSupportMultipleWindows(true)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    webViewClient = WebViewClient()
                    loadUrl(url)
                }
            }, update = {
                it.loadUrl(url)
            })
        }

        @Composable
        fun Download(url: String, downloadListener: DownloadListener) {
            // remember has no key, so only the first url passed is used. From then on, tempUrl
            // follows the page the view last navigated to, and update reloads that page.
            val tempUrl = remember { mutableStateOf(url) }
            AndroidView(factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Remembers the page being navigated to so it survives recomposition
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            request?.url?.let { target -> tempUrl.value = target.toString() }
                            // Returning false lets the WebView load the request itself; this
                            // override only records where it is going.
                            return false
                        }
                    }
                    // Downloads started by the page are handed to the caller's listener instead of
                    // the browser.
                    setDownloadListener(downloadListener)
                    // With true, clearCache also deletes the cached files on disk, so the sender's
                    // pages are always fetched fresh.
                    clearCache(true)
                }
            }, update = {
                it.loadUrl(tempUrl.value)
            })
        }

        class WebAppInterface(private val context: Context) {

            /**
             * Called from the page's JavaScript to copy the given
             * text to the clipboard.
             */
            @Suppress("unused")
            @JavascriptInterface
            fun copyText(text: String) {
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip has a fixed label and one plain-text item. setPrimaryClip replaces
                // whatever was on the clipboard.
                val clipData = ClipData.newPlainText("leap share", text)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Instruction blocks, one per device type and transfer direction. The receive screen's sheet
     * uses the ReceiveFrom ones. Blocks that show an address or code look it up once in a
     * LaunchedEffect and show their initial values until then.
     */
    object HowTo {
    // Lays out the steps for using the app from a Windows PC or a PC browser.

        @Composable
        fun SendToPc(){
            // context is handed to receiveFromPc so it can read the network state.
            val context = LocalContext.current
            val ip = remember {  mutableStateOf("192.168.1.4")}
            val code = remember { mutableStateOf("4")}
            // Keyed on Unit, so this starts once when the screen enters composition, is not
            // restarted on recomposition, and is cancelled when the screen leaves. The state
            // holders are passed, not their values, so receiveFromPc can write to them.
            LaunchedEffect(Unit) {
                receiveFromPc(context,ip,code)
            }
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)) {
                Column(   verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))

                    ListItem("1.", "Open Leap Share app in your PC"+ ".Download from Microsoft App Store")
                    // The four-argument ListItem draws code.value as a heading between the two
                    // text parts. Reading it here makes this line recompose with the real code.
                    ListItem("2.", "Enter the above code i.e  ",code.value,"in your PC")
                    ListItem("3.", "Click on the connect button")
                    ListItem("4.", "Click on download icon to save the file in your PC")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))

                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your PC like Google Chrome")
                    // The link is rebuilt from ip.value on each recomposition, so it changes as
                    // soon as receiveFromPc stores the address. The port is always 8080.
                    ListItem("2.", "Open link ","http://${ip.value}:8080"," in your PC browser")
                    ListItem("3.", "Click on the download icon to save the file in your PC")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical =  10.dp))

                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")

                }

            }

        }

        /**
         * Same lookup as SendToPc, but the steps are for another phone: typing the code, or
         * scanning the QR code.
         */
        @Composable
        fun SendToPhone() {
            val context = LocalContext.current
            // These initial values show until receiveFromPc stores new ones in the states passed
            // to it.
            val ip = remember { mutableStateOf("192.168.1.4") }
            val code = remember { mutableStateOf("4") }
            LaunchedEffect(Unit) {
                receiveFromPc(context, ip, code)
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text.Heading(text = "    Using Code", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in other phone.")
                    ListItem("2.", "Tap on receive button at bottom")
                    ListItem("3.", "Tap on phone in receive from screen")
                    // code.value is read here, so this step updates as soon as the real code
                    // arrives.
                    ListItem("4.", "Enter the above code i.e  ", code.value, "in other phone tap on connect button")
                    HorizontalDivider(Modifier.padding(vertical = 10.dp, horizontal = 0.dp))
                    Text.Heading(text = "    Using QR Scanner", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in other phone.")
                    ListItem("2.", "Tap on receive button at bottom")
                    ListItem("3.", "Tap on phone in receive from screen")
                    ListItem("4.", "Tap on Scan the QR code and scan this QR code")
                    HorizontalDivider(Modifier.padding(vertical = 10.dp, horizontal = 0.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*","Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }

        /**
         * Steps for an iPhone, with a browser link built from this device's Wi-Fi address.
         */
        @Composable
        fun SendToIphone() {
            val context = LocalContext.current
            // Shown until the effect below replaces it with the formatted Wi-Fi address.
            val ipAddress = remember {
                mutableStateOf("192.168.0.0")
            }
            // Looks up this device's Wi-Fi address for the link shown below
            LaunchedEffect(key1 = Unit) {
                // The Wi-Fi service is taken from applicationContext rather than from the activity
                // context.
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // connectionInfo.ipAddress is an Int holding the IPv4 address, and formatIpAddress
                // turns it into dotted text. With no Wi-Fi connection it is 0, which formats as
                // 0.0.0.0.
                ipAddress.value = Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                ) {
                    Text.Heading(
                        text = "    Using Iphone Camera App",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open your iPhone Camera app")
                    ListItem(marker = "2.", text = "Scan the above QR code")
                    ListItem(marker = "3.", text = "Open the link in your browser")
                    ListItem(marker = "4.", text = "Now download the file that you want to share")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Using Safari Browser App",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open Safari Browser in your iPhone or any other browser")
                    // Reading ipAddress.value here recomposes this item when the effect sets the
                    // address. The port is fixed at 8080.
                    ListItem(marker = "2.", text = "Open link ", link = "http://"+ipAddress.value+":8080", suffix = " in the browser")
                    ListItem(marker = "3.", text = "Now download the file that you want to share")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Note",
                        style = MaterialTheme.typography.titleMedium
                    )
                    ListItem(marker = "*", text = "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }

        /**
         * Same lookup and link form as SendToIphone, but with only the browser steps, worded for a
         * Mac.
         */
        @Composable
        fun SendToMac() {
            val context = LocalContext.current
            val ipAddress = remember {
                mutableStateOf("192.168.0.0")
            }
            // Looks up this device's Wi-Fi address for the link shown below
            LaunchedEffect(key1 = Unit) {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                ipAddress.value = Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                ) {
                    Text.Heading(
                        text = "    Using Mac Browser",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem(marker = "1.", text = "Open any browser in your MacBook like Safari browser")
                    // This item recomposes when ipAddress.value changes. The port is fixed at 8080,
                    // as in SendToIphone.
                    ListItem(marker = "2.", text = "Open link ", link = "http://"+ipAddress.value+":8080", suffix = " in your MacBook browser")
                    ListItem(marker = "3.", text = "Click on the download icon to save the file in your Mac")
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)
                    )
                    Text.Heading(
                        text = "    Note",
                        style = MaterialTheme.typography.titleMedium
                    )
                    ListItem(marker = "*", text = "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }

        // Instructions for receiving files from a PC, via the PC app or a browser
        @Composable
        fun ReceiveFromPc() {
            val context = LocalContext.current
            // Delegated with by, so the assignments in the effect below recompose every text that
            // reads these values, without any .value.
            var ipAddress by remember { mutableStateOf("192.168.1.4") }
            var pairingCode by remember { mutableStateOf("4") } // Default

            LaunchedEffect(Unit) {
                // 1. Get IP
                val ip = HelperNet.getLocalIp(context)
                // With no address the default address stays.
                // 2. The code is the address's last part, as MyUi.Server.PcCode shows it.
                if (ip.isNotEmpty()) { ipAddress = ip; pairingCode = HelperNet.getHostId(ip).toString() }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
            )
            {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open Leap Share app in your PC.Download from Microsoft App Store")
                    // The code here and the link further down come from the same lookup, so they
                    // update together.
                    ListItem("2.", "Enter the above code i.e  ", pairingCode,"in your PC")
                    ListItem("3.", "Click on the connect button")
                    ListItem("4.", "Now Drag and drop files to share with your phone")

                    // Option 2: Browser
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))

                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your PC like Google Chrome")
                    ListItem("2.", "Open link ", "http://$ipAddress:8080", " in your PC browser")
                    ListItem("3.", "Now Drag and drop files to share with your phone")

                    // Info section
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))

                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }
    // Composables that draw the instructions for sharing files from a Mac or an iPhone.
        @Composable
        fun ReceiveFromMac(){
            // Only the browser route is listed for a Mac. There is no code step.
            val context = LocalContext.current
            // Placeholder address shown until the lookup below finishes; it stays on screen if
            // getLocalIp finds no address.
            val localIp = remember { mutableStateOf("192.168.1.4") }

            LaunchedEffect(Unit) {
                val ip = HelperNet.getLocalIp(context)
                if (ip.isNotEmpty()) {
                    localIp.value = ip
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start) {
                    Text.Heading(text = "    Using Mac Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open any browser in your MacBook like Safari browser")
                    // Built from localIp.value, so the link changes when the lookup succeeds.
                    ListItem("2.", "Open link ", "http://${localIp.value}:8080", " in your MacBook browser")
                    ListItem("3.", "Drag and drop files to share with your phone")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }
        }
        /**
         * Same lookup as ReceiveFromMac. The camera steps point to the QR code that Server.Iphone
         * draws from the same address.
         */
        @Composable
        fun ReceiveFromIphone(){
            val context = LocalContext.current
            val localIp = remember { mutableStateOf("192.168.1.4") }

            LaunchedEffect(Unit) {
                val ip = HelperNet.getLocalIp(context)
                if (ip.isNotEmpty()) {
                    localIp.value = ip
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start) {
                    Text.Heading(text = "    Using Iphone Camera App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open your iPhone Camera app")
                    ListItem("2.", "Scan the above QR code")
                    ListItem("3.", "Open the link in your browser")
                    ListItem("4.", "Now upload the file that you want to share")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Using Safari Browser App", style = MaterialTheme.typography.titleMedium)
                    Spacer(modifier = Modifier.height(5.dp))
                    ListItem("1.", "Open Safari Browser in your iPhone or any other browser")
                    // Same link form as the other how-to blocks, with port 8080.
                    ListItem("2.", "Open link ", "http://${localIp.value}:8080", " in your PC browser")
                    ListItem("3.", "Now upload the file that you want to share")
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp))
                    Text.Heading(text = "    Note", style = MaterialTheme.typography.titleMedium)
                    ListItem("*", "Make sure both devices are connected to same Wi-Fi or Hotspot")
                }
            }        }
        /**
         * A two-part list row: a marker such as "1." or "*", a 10 dp gap, then the text.
         */
        @Composable
        fun ListItem(marker: String, text: String) {
            // Top alignment keeps the marker level with the first line when the text wraps to
            // several lines.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // TextAlign.Start overrides Note's centred default, so wrapped lines stay
                // left-aligned.
                Text.Note(
                    text = marker,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text.Note(
                    text = text,
                    textAlign = TextAlign.Start
                )
            }
        }

        /**
         * The heading row sits above the suffix, both indented past the marker.
         */
        @Composable
        fun ListItem(marker: String, text: String, link: String, suffix: String) {
            // Used for steps that carry an address or code: the marker sits at the left, and a
            // column holds the highlighted row and the suffix.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text.Note(text = marker)
                Spacer(modifier = Modifier.width(10.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // CenterVertically lines up the note-sized text with the taller
                    // titleMedium heading on the same line.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text.Note(text = text)
                        // link is drawn in the heading style, so the address or code stands out
                        // from the surrounding note text.
                        Text.Heading(
                            text = link,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    // suffix goes on its own line under the row, not straight after the link.
                    Text.Note(text = suffix)
                }

            }
        }
        /**
         * Steps for sending text from a PC to this phone. It shows the code derived from ipAddress
         * and a link to the same address on port 8080.
         */
        @Composable
        fun ShareTextToPc(ipAddress: String) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceContainerLow

                    )
                    .padding(10.dp),                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {

                    // Worked out from the caller's address on every recomposition; getHostId's
                    // result is turned into a string.
                    val leapShareAppId = HelperNet.getHostId(ipAddress).toString()

                    Text.Heading(text = "    Using Windows PC App", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))

                    ListItem("1. ", "Open Leap Share app in your PC.Download from Microsoft App Store")
                    ListItem("2.", "Enter the above code i.e  ", leapShareAppId, "in your PC")
                    ListItem("3. ", "Click on the connect button")
                    ListItem("4. ", "Now type or past text in the text box and press send button")

                    Spacer(Modifier.height(10.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(10.dp))

                    Text.Heading(text = "    Using PC Browser", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(5.dp))
                    ListItem("1. ", "Open any browser in your PC like Google Chrome")
                    ListItem("2.", "Open link ", "http://$ipAddress:8080", " in your PC browser")
                    ListItem("3. ", "Now type or past text in the text box and press send button")

                }

            }
        }

        /**
         * Text button that opens the link HelperFB returns for howToTitle. The label defaults to
         * "How To Send?".
         */
        @Composable
        fun BtnOpenInsta(howToTitle: String, text: String = "How To Send?") {

            val context= LocalContext.current

            // Opens the how-to link registered for this title
            TextButton(onClick = {
                Helper.openLink(context, HelperFB.getHowToLinks(context, howToTitle).url)
            }) {
                MaterialText(
                    text = text,
                )
            }
        }
    }

    /**
     * Dialogs shown while a Boolean state owned by the caller is true; they close by setting it to
     * false.
     */
    object Dialog {
        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun ShowRatingDialog(showDialog: MutableState<Boolean>, isFromSetting: Boolean = true) {
            val context = LocalContext.current
            // Starts at 0 stars and is handed to RatingDialogContent together with showDialog.
            val rating = remember { mutableIntStateOf(0) }

            // Records when the rating was asked, once each time the dialog enters composition.
            LaunchedEffect(Unit) {
                AppStat.setLastAppRatingAskedTime(context)
            }

            // Remembered per showDialog instance, so the dialog gets a stable dismiss callback
            // across recompositions.
            val onDismissRequest: () -> Unit = remember(showDialog) { { showDialog.value = false } }

            BasicAlertDialog(
                onDismissRequest = onDismissRequest,
                content = { RatingDialogContent(isFromSetting, rating, showDialog, context).Content() }
            )
        }

        @OptIn(ExperimentalMaterial3Api::class)
        @Composable
        fun ShowWifiQrCode(
            showDialog: MutableState<Boolean>,
            wifiName: String,
            wifiPassword: String,
            onUpdateClick: () -> Unit = {}
        ) {
            // Wi-Fi network QR payload (WPA)
            val wifiString = "WIFI:S:$wifiName;T:WPA;P:$wifiPassword;;"
            // An empty 20 by 20 ARGB bitmap is drawn until WifiQrCodeLoader puts the generated
            // code into this state.
            val qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }

            // Keyed on Unit, so the loader gets the Wi-Fi string from the first composition only;
            // a new name or password passed later does not regenerate the code.
            LaunchedEffect(Unit) {
                WifiQrCodeLoader(qrCodeBitmap, wifiString).load()
            }

            // A tap outside or a back press only clears showDialog; the caller's onUpdateClick
            // goes to the content instead.
            val dismissDialog: () -> Unit = remember(showDialog) { { showDialog.value = false } }

            BasicAlertDialog(
                onDismissRequest = dismissDialog,
                content = { WifiQrCodeContent(qrCodeBitmap, showDialog, onUpdateClick).Content() }
            )
        }

        /**
         * Edits the hotspot name and password kept by AppStat. The fields start from the stored
         * values.
         */
        @Composable
        fun UpdateHotSpotDetails(dialogStatus: MutableState<Boolean>) {

            val context = LocalContext.current
            // getHotSpotDetails returns a pair and is called twice, once for each field. Both
            // states are filled only on the first composition.
            val hotSpotName = remember { mutableStateOf(AppStat.getHotSpotDetails(context).first) }
            val hotSpotPassword = remember { mutableStateOf(AppStat.getHotSpotDetails(context).second) }

            val onDismissRequest: () -> Unit = remember(dialogStatus) { { dialogStatus.value = false } }

            // The confirm slot receives both edited states and the dialog flag. Cancel, back
            // presses and outside taps only clear the flag.
            AlertDialog(
                onDismissRequest = onDismissRequest,
                confirmButton = {
                    SaveHotSpotButton(context, hotSpotName, hotSpotPassword, dialogStatus)
                },
                dismissButton = { CancelButton(dialogStatus) },
                title = {
                    Text(
                        text = "Update Hotspot Details",
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.onBackground
                    )
                },
                text = {
                    WifiFields(hotSpotName, hotSpotPassword)
                }
            )
        }
    }

    /**
     * Connect information shown on the transfer screens: a large code, a link, or a QR code of the
     * link.
     */
    object Server {
        @Composable
        fun PcCode(pcCode: String) {
            Column(
                modifier = Modifier.fillMaxWidth(), // Make column fill the screen width
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // One-character codes use 200 sp and longer ones 180 sp, so "4" is drawn at 200 sp
                // and "25" at 180 sp.
                MaterialText(
                    text = pcCode,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = if (pcCode.length < 2) 200.sp else 180.sp,
                    fontWeight = FontWeight.Bold,

                )
                Spacer(modifier = Modifier.height(10.dp))
                MaterialText(
                    text = "Code",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 30.sp
                )
            }

        }
        @Composable
        fun Mac(ipAddress: String) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The same link form the how-to blocks show: http, the address, and port 8080.
                val url = "http://" + ipAddress + ":8080"
                Text(
                    text = url,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = "Link",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 24.sp
                )
            }
        }

        @Composable
        fun Iphone(ipAddress: String, modifier: Modifier = Modifier) {
            val qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }
            // Keyed on ipAddress, so a new address generates a new QR code. The empty 20 by 20
            // bitmap shows until the first one is ready.
            LaunchedEffect(ipAddress) {
                 qrCodeBitmap.value = HelperApp.getQrCodeBitmap("http://$ipAddress:8080")
            }
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 30.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Code image
                Image(
                    bitmap = qrCodeBitmap.value.asImageBitmap(),
                    contentDescription = "QR Code",
                modifier = Modifier
                    .size(200.dp)
                    .clip(RoundedCornerShape(10.dp))
                )

                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "Scan using iPhone-iPad Camera app",
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium

                )

            }
        }

        /**
         * Shows both ways a phone can connect: a QR code of the link, and the code below it.
         */
        @Composable
        fun Phone(
            ipAddress: String
        ){
            // Worked out from the same address as the QR code, on each recomposition.
            val hostId = HelperNet.getHostId(ipAddress).toString()
            // Same placeholder as in Iphone. It is shown until getQrCodeBitmap returns and is kept
            // across recompositions.
            val qrCodeBitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }
            // Generates the same link QR code as Iphone, and does so again when the address
            // changes.
            LaunchedEffect(ipAddress) {
                 qrCodeBitmap.value = HelperApp.getQrCodeBitmap("http://$ipAddress:8080")
            }           
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    bitmap = qrCodeBitmap.value.asImageBitmap(),
                    contentDescription = "QR Code",
                    modifier = Modifier
                        .size(150.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
                Spacer(modifier = Modifier.height(10.dp))

                HorizontalDivider(
                    modifier = Modifier.padding(20.dp),
                    color = MaterialTheme.colorScheme.onSurface
                )

                // The code is drawn at 100 sp, smaller than PcCode's sizes, to leave room for the
                // QR code above it.
                Text(
                    text = hostId,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 100.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "Code",
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }

    /**
     * A sample layout for a send and receive panel. Its only state is the share-code text.
     */
    object Test {
        @Composable
        fun UIForPC() {
            var share by remember { mutableStateOf("123456") }
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primaryContainer),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                Row (
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // The white box is inset 4 dp from the top and start, so it shows around the
                    // black label as an offset backing.
                    Box (
                        modifier = Modifier.padding(20.dp)
                    ){
                        // Offset white copy drawn behind the black label as a shadow
                        Box (
                            modifier = Modifier.padding(4.dp, 4.dp, 0.dp, 0.dp)
                        ){
                            Box (
                                modifier = Modifier
                                    .background(Color.White, RoundedCornerShape(4.dp))
                                    .padding(10.dp)
                            ){
                                Text(text = "SEND/RECEIVE FILES FROM PC", color = Color.White)
                            }
                        }
                        Box (
                            modifier = Modifier
                                .background(Color.Black, RoundedCornerShape(4.dp))
                                .padding(10.dp)
                        ){
                            Text(text = "SEND/RECEIVE FILES FROM PC", color = Color.White)
                        }
                    }

                    IconButton(onClick = {  }) {
                        Text(text = "+", fontSize = 30.sp)
                    }
                }

                Row (
                    verticalAlignment = Alignment.Top
                ){
                    Column (
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        Button(onClick = {  }) {
                            Text(text = "SEND TO PC")
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Image(painter = painterResource(id = R.drawable.phone), contentDescription = "Ad")
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(text = "Both Device Need to be connected to same Wi-Fi", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }

                    Column  (
                        horizontalAlignment = Alignment.Start
                    ){
                        Text(text="SHARE FILE")
                        // Typing replaces share; nothing else reads it.
                        TextField(value = share, onValueChange = {share = it}, modifier = Modifier.fillMaxWidth(), label = { Text(text = "Share Code")})
                        Text(text ="you can find this code in your phone screen as shown on the left side" )
                        Spacer(modifier = Modifier.height(100.dp))
                        Button(onClick = {  }, modifier = Modifier.fillMaxWidth()) {
                            Text(text = "RECEIVE")
                        }
                    }
                }

            }
        }
    }

    /**
     * Three text styles with the same parameters. Each passes its arguments straight to Material3
     * Text and differs only in its defaults: Heading uses headlineSmall, bold, onSurface;
     * SubHeading uses bodyLarge, normal weight, onSurfaceVariant; Note uses labelLarge, normal
     * weight, onSurfaceVariant. All three centre the text unless told otherwise.
     */
    object Text {
        @Composable
        fun Heading(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurface,
            style: TextStyle = MaterialTheme.typography.headlineSmall,
            fontWeight: FontWeight = FontWeight.Bold,
            textAlign: TextAlign = TextAlign.Center
        ) {
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }

        @Composable
        fun SubHeading(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
            style: TextStyle = MaterialTheme.typography.bodyLarge,
            fontWeight: FontWeight = FontWeight.Normal,
            textAlign: TextAlign = TextAlign.Center
        ) {
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }

        /**
         * The smallest style, used for the how-to list items. Since it centres by default, rows
         * that wrap pass TextAlign.Start.
         */
        @Composable
        fun Note(
            modifier: Modifier = Modifier,
            text: String,
            color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
            style: TextStyle = MaterialTheme.typography.labelLarge,
            fontWeight: FontWeight = FontWeight.Normal,
            textAlign: TextAlign = TextAlign.Center
        ) {
            androidx.compose.material3.Text(
                text = text,
                modifier = modifier,
                color = color,
                style = style,
                fontWeight = fontWeight,
                textAlign = textAlign
            )
        }
    }
}
