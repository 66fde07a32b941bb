/*
 * Enumerates four device kinds: PC, MAC, IPHONE and ANDROID.
 */
package `in`.evvitor.leapshare

enum class DeviceType {
    PC, MAC, IPHONE, ANDROID
}
