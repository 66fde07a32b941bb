/*
 * Keeps small app-wide facts in one private SharedPreferences file and holds the fixed texts, tips
 * and ids the screens read. Each getter reads a key with a default (0, false or an empty string),
 * and each setter writes through edit() and apply(), so the new value is readable in memory at
 * once while the disk write finishes later. setAppPref runs the per-launch bookkeeping: the
 * install time is stored once and the open count goes up by one. askForAppRating hands the
 * decision to HelperApp.isAppRatingNeeded and only raises a Compose flag.
 */
package `in`.evvitor.leapshare

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

/***
 * Key And Their Type
 *
 * Long   ---->     "installed_date"
 * Int    ---->     "app_open_count"
 *
 */

object AppStat {
    /**
     * Every getter and setter below opens this same file, so renaming it starts all stored values
     * over from their defaults.
     */
    private const val APP_STAT_PREF = "app_stat_pref"
    private const val TIP_WIFI = "Use 5ghz Wi-Fi for faster file sharing"
    private const val TIP_HOTSPOT = "Use 5ghz Hotspot for faster file sharing"
    private const val TIP_CLOSE_APP = "Do not close app during file sharing"
    private const val TIP_PC_APP_PIN = "Pin app on PC taskbar for quick sharing"
    private const val TIP_APP_RATING = "please support us by rating our app"
    private const val TIP_DOWNLOAD_LARGE_FILE = "Download large file like video one by one"
    const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.example.app"
    const val WEBSITE_LINK = "http://www.app.example/"
    const val TWITTER_LINK = "https://twitter.com/example"
    const val LEAP_SHARE_INSTAGRAM_LINK = "https://www.instagram.com/example"
    const val LEAP_SHARE_PC_LINK = "https://www.microsoft.com/en-us/p/example-app/example"
    const val PRIVACY_POLICY_LINK = "http://www.app.example/p/privacy-policy-information-collection.html"
    const val SUPPORT_EMAIL = "support@mail.example"
    const val FACEBOOK_ADS_ID_SEND_MAIN_SCREEN = "YOUR_FACEBOOK_PLACEMENT_ID_SEND_MAIN_SCREEN"
    const val FACEBOOK_ADS_ID_RECEIVE_FROM_PC_IPHONE_SCREEN = "YOUR_FACEBOOK_PLACEMENT_ID_RECEIVE_FROM_PC_IPHONE_SCREEN"
    const val FACEBOOK_ADS_ID_SEND_SELECTED_SCREEN = "YOUR_FACEBOOK_PLACEMENT_ID_SEND_SELECTED_SCREEN"
    const val FACEBOOK_ADS_ID_SEND_CODE_SCREEN = "YOUR_FACEBOOK_PLACEMENT_ID_SEND_CODE_SCREEN"
    const val FACEBOOK_ADS_ID_RECEIVE_FROM_PHONE_SCREEN = "YOUR_FACEBOOK_PLACEMENT_ID_RECEIVE_FROM_PHONE_SCREEN"
    /**
     * Each list holds the tips for one kind of screen, and the lists share the private constants
     * above, so editing one tip text changes every list that contains it.
     */
    val tips = listOf(
        TIP_WIFI,
        TIP_CLOSE_APP,
    )
    val tipsPcSend = listOf(
        TIP_WIFI,
        TIP_HOTSPOT,
        TIP_PC_APP_PIN,
        TIP_APP_RATING,
        TIP_DOWNLOAD_LARGE_FILE
    )
    val tipsPcReceive = listOf(
        TIP_WIFI,
        TIP_HOTSPOT,
        TIP_PC_APP_PIN,
        TIP_APP_RATING,
    )
    val tipsPhoneSend = listOf(
        TIP_WIFI,
        TIP_HOTSPOT,
        TIP_APP_RATING,
        TIP_DOWNLOAD_LARGE_FILE
    )
    val tipsIphoneSend = listOf(
        TIP_WIFI,
        TIP_HOTSPOT,
        TIP_APP_RATING,
        TIP_DOWNLOAD_LARGE_FILE
    )
    val tipsIphoneReceive = listOf(
        TIP_WIFI,
        TIP_HOTSPOT,
        TIP_APP_RATING,
    )

    /** True while a donation (purchase) awaits completion; the send screen then shows the hotspot help. */
    val isDonationPending = MutableStateFlow(false)

    /**
     * A result of 0 means nothing is stored yet, and setInstalledDate relies on that to know
     * whether to write.
     */
    fun getInstalledDate(context: Context): Long {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        return getPref.getLong("installed_date", 0)
    }

    private fun setInstalledDate(context: Context) {
        // This guard keeps the first stored time, so the daily call from setAppPref never moves
        // the install date forward.
        if (getInstalledDate(context) != 0L) return // Date already set
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            // The value is milliseconds since the epoch, the same unit that
            // setLastAppRatingAskedTime stores.
            putLong("installed_date", System.currentTimeMillis())
            apply()
        }
    }

    fun isAppRatingDone(context: Context): Boolean {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        return getPref.getBoolean("is_app_rating_done", false)
    }

    fun setAppRatingDone(context: Context) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            putBoolean("is_app_rating_done", true)
            apply()
        }
    }

    /**
     * A missing key reads as 0, so the first call stores 1, and a stored 4 becomes 5 on the next
     * call.
     */
    fun setAppOpenCount(context: Context) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        val openCount = sharedPref.getInt("app_open_count", 0)
        with(sharedPref.edit()) {
            putInt("app_open_count", openCount + 1)
            apply()
        }
    }

    fun getAppOpenCount(context: Context): Int {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        return getPref.getInt("app_open_count", 0)
    }

    /**
     * Call this once per launch, because every call raises the open count by one, while the
     * install date is written only the first time.
     */
    fun setAppPref(context: Context) {
        setInstalledDate(context)
        setAppOpenCount(context)
    }

    fun isProPurchased(context: Context): Boolean {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        val isProPurchased = getPref.getBoolean("is_pro_purchased", false)
        return isProPurchased
    }

    /**
     * Passing false clears the flag, so this one setter handles both granting and removing the
     * purchase state.
     */
    fun setIsProPurchased(context: Context, mVal: Boolean) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            putBoolean("is_pro_purchased", mVal)
            apply()
        }
    }

    /**
     * Only the install date, the open count and the rating flag are logged, all under the tag
     * "myLog".
     */
    fun logAppPref(context: Context) {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        val installedDate = getPref.getLong("installed_date", 0)
        val appOpenCount = getPref.getInt("app_open_count", 0)
        val isAppRatingDone = getPref.getBoolean("is_app_rating_done", false)
        Log.d("myLog", "logAppPref: installedDate: $installedDate")
        Log.d("myLog", "logAppPref: appOpenCount: $appOpenCount")
        Log.d("myLog", "logAppPref: isAppRatingDone: $isAppRatingDone")
    }

    fun setSecureFolderPin(context: Context, pin: String) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            putString("secure_folder_pin", pin)
            apply()
        }
    }

    /**
     * The fallback keeps the result non-null, so callers get an empty string when no pin has been
     * stored.
     */
    fun getSecureFolderPin(context: Context): String {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        return getPref.getString("secure_folder_pin", "") ?: ""
    }

    // Check If App Is A Newly Installed App
    fun isANewInstalledApp(context: Context): Boolean {
        // This method only checks for the marker file and never creates it. The app counts as new
        // only while the file is missing from both filesDir and noBackupFilesDir, the second of
        // which Android leaves out of automatic backup.
        val fileName = "new_install"
        val filesDir = File(context.filesDir, fileName)
        val noBackupFilesDir = File(context.noBackupFilesDir, fileName)
        return !(filesDir.exists() || noBackupFilesDir.exists())
    }

    /**
     * A result of 0 means the rating has never been asked for.
     */
    fun getLastAppRatingAskedTime(context: Context): Long {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        return getPref.getLong("app_rating_asked_time", 0)
    }

    fun setLastAppRatingAskedTime(context: Context) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            putLong("app_rating_asked_time", System.currentTimeMillis())
            apply()
        }
    }

    /**
     * Opens the rating dialog through isRated when HelperApp.isAppRatingNeeded says so; the dialog
     * records the time it was asked when it shows.
     */
    fun askForAppRating(context: Context, isRated: MutableState<Boolean>) {
        // The flag is only ever set to true here, so clearing it is up to whoever holds isRated.
        if (HelperApp.isAppRatingNeeded(context)) isRated.value = true
    }

    /**
     * The SSID and password go into a single edit, so one apply() stores both of them together.
     */
    fun setHotSpotDetails(
        context: Context,
        ssid: String,
        password: String
    ) {
        val sharedPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)!!
        with(sharedPref.edit()) {
            putString("hotspot_ssid", ssid)
            putString("hotspot_password", password)
            apply()
        }
    }

    /**
     * The SSID is in first and the password in second, and a missing value comes back as an empty
     * string.
     */
    fun getHotSpotDetails(context: Context): Pair<String, String> {
        val getPref = context.getSharedPreferences(APP_STAT_PREF, Context.MODE_PRIVATE)
        val ssid = getPref.getString("hotspot_ssid", "") ?: ""
        val password = getPref.getString("hotspot_password", "") ?: ""
        return Pair(ssid, password)
    }

    /**
     * stringResource reads from the current composition, so this helper works only when called
     * from composable code.
     */
    @Composable
    fun getStringRes(id: Int): String = stringResource(id)
}
