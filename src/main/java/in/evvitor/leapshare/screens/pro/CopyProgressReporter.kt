/*
 * Forwards each copy progress value to a callback from suspending code.
 */
package `in`.evvitor.leapshare.screens.pro

class CopyProgressReporter(val progressUpdate: (Float) -> Unit) {
    suspend operator fun invoke(copyProgress: Float) {
        progressUpdate(copyProgress)
    }
}
