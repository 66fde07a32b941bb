/*
 * An enabled back handler whose handler does nothing, so back presses are consumed while it is
 * registered.
 */
package `in`.evvitor.leapshare

import androidx.activity.OnBackPressedCallback

internal class MainActivityBackCallback : OnBackPressedCallback(
    true
) {
    override fun handleOnBackPressed() {
    }
}
