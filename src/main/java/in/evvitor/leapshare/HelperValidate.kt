package `in`.evvitor.leapshare

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object HelperValidate {

    /**
     * "a.txt" at 14:05:09 becomes "a_140509.txt", "a" becomes "a_140509"; the time uses the
     * default locale.
     */
    fun addCurrentTime(str: String): String {
        val currentTime = Calendar.getInstance().time
        val timeInString = SimpleDateFormat("_HHmmss", Locale.getDefault()).format(currentTime)
        return if (!str.contains(".")) "$str$timeInString"
        else "${str.substringBeforeLast(".")}$timeInString.${str.substringAfterLast(".")}"
    }

    fun stringContainingIncrement(str: String): Boolean {
        // The name before the extension is checked, e.g. "a (1).txt".
        return str.substringBeforeLast(".").let {
            it.contains("(") || it.contains(")")
        }
    }
}
