/*
 * Pairs a display title with the URL of a how-to link.
 */
package `in`.evvitor.leapshare

data class HowToLinks(val title: String, val url: String)
