/*
 * Lists six kinds of QR code content: contacts, website, email, phone, SMS and Wi-Fi.
 */
package `in`.evvitor.leapshare.screens.pro

enum class QrType {
    CONTACTS,
    WEBSITE,
    EMAIL,
    PHONE,
    SMS,
    WIFI,
}
