package `in`.evvitor.leapshare

import java.util.Locale

object HelperConvert {

    /**
     * Converts a size in bytes to gigabytes (GB), megabytes (MB), or kilobytes (KB)
     * and formats the result to one decimal place.
     *
     * @param size The size in bytes to convert.
     * @return The formatted size string.
     */
    fun sizeToGBKbMb(size: Long): String {
        return when {
            // 1024³ = 1,073,741,824 fits in Int and is compared against the Long size.
            size >= 1024 * 1024 * 1024 -> { // 1 GB or more
                val gb = size / (1024.0 * 1024.0 * 1024.0)
                // Locale.US makes the decimal separator always a dot. For example, 1,610,612,736
                // bytes gives "1.5 GB".
                String.format(Locale.US, "%.1f GB", gb)
            }
            size >= 1024 * 1024 -> { // 1 MB or more
                val mb = size / (1024.0 * 1024.0)
                String.format(Locale.US, "%.1f MB", mb)
            }
            size >= 1024 -> { // 1 KB or more
                val kb = size / (1024.0)
                String.format(Locale.US, "%.1f KB", kb)
            }
            else -> { // Less than 1 KB
                "$size bytes"
            }
        }
    }

}
