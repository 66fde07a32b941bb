/*
 * Holds one bottom-navigation entry: a name, a route and two Int icon values.
 */
package `in`.evvitor.leapshare

data class BottomNavItem(
    val name : String,
    val route : String,
    val icon : Int,
    val animatedIcon : Int,
)
