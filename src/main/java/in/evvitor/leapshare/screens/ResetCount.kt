/*
 * Sets the given Compose int state back to zero.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.MutableIntState

fun resetCount(count: MutableIntState) {
    count.intValue = 0
}
