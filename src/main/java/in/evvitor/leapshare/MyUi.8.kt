package `in`.evvitor.leapshare

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

class MyUi {

    object Button {

        // iconRes of 0 means the image vector is drawn instead of a drawable resource
        @Composable
        fun Icon(
            icon: ImageVector = Icons.Rounded.Settings,
            iconRes: Int = 0,
            tint: Color = MaterialTheme.colorScheme.onPrimaryContainer,
            onClick: () -> Unit
        ) {
            IconButton(onClick = onClick) {
                if (iconRes == 0) {
                    // A null description means accessibility services skip the icon, leaving the
                    // button unlabelled.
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
            TextButton(onClick = onClick) {
                // As in Icon, an iconRes of 0 selects the vector.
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
            // width is in dp; the default gives a 250dp-wide button.
            androidx.compose.material3.Button(onClick = onClick, modifier = Modifier.width(width.dp)) {
                Text(text = text)
            }
        }

    }

    object ComposeWebView {

        @Composable
        fun Chat(url: String) {
            val context = LocalContext.current
            AndroidView(factory = {
                WebView(it).apply {
                    settings.javaScriptEnabled = true
                    // Pages that use localStorage or sessionStorage need this; it is off by
                    // default.
                    settings.domStorageEnabled = true
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // A non-null client keeps followed links inside this WebView instead of
                    // handing them to an external browser.
                    webViewClient = object : WebViewClient() {}
                    // The page reaches this object as the global "Android", e.g.
                    // Android.copyText("...").
                    addJavascriptInterface(WebAppInterface(context), "Android")
                }
            }, update = {
                it.loadUrl(url)
            })
        }

        @Composable
        fun WebView(url: String) {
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
            // Keyed on nothing, so only the url from the first composition is used; later values
            // passed in are ignored.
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
                            // Recording the target makes a later recomposition reload the page the
                            // user reached, not the first url. Returning false lets this WebView
                            // load it rather than another app.
                            request?.url?.let { target -> tempUrl.value = target.toString() }
                            return false
                        }
                    }
                    // Links that resolve to a download are passed to the listener; the WebView
                    // does not save files itself.
                    setDownloadListener(downloadListener)
                    // true also removes disk-cached files, not only in-memory ones.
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
                // "leap share" is the clip's label; only text becomes the copied content.
                val clipData = ClipData.newPlainText("leap share", text)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
