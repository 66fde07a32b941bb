/*
 * Sets the progress heading and subheading to fixed texts for the file-checking phase.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.runtime.MutableState

fun showCheckingFiles(progressHeading: MutableState<String>, progressSubHeading: MutableState<String>) {
    progressHeading.value = "Checking Files"
    progressSubHeading.value = "Please wait while we check files"
}
