package `in`.evvitor.leapshare

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object HelperValidate {

    /**
     * "a.txt" at 14:05:09 becomes "a_140509.txt"; the time uses the default locale.
     */
    fun addCurrentTime(str: String): String {
        val currentTime = Calendar.getInstance().time
        val timeInString = SimpleDateFormat("_HHmmss", Locale.getDefault()).format(currentTime)
        return "${str.substringBeforeLast(".")}$timeInString.${str.substringAfterLast(".")}"
    }

    fun stringContainingIncrement(str: String): Boolean {
        // Only text after the last dot is checked.
        return str.substringAfterLast(".").let {
            it.contains("(") || it.contains(")")
        }
    }
}
