/*
 * Draws the bottom navigation bar's items in a RowScope and marks one selected by matching the
 * current route against each item's name. The route lives in a MutableState shared with the caller
 * and is rewritten on each recomposition from the latest back stack entry. Tapping an item empties
 * the back stack and the shared file list before navigating.
 */
package `in`.evvitor.leapshare

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController


class BottomNavBarContent(private val currentRoute: MutableState<String>, private val bottomNavItems: List<BottomNavItem>, private val navBackStackEntry: State<NavBackStackEntry?>, private val navController: NavController) {


    @Composable
    fun RowScope.Content() {
        // Rewritten on every recomposition so currentRoute follows the top entry; with no entry or
        // no route, the RowScope's toString() is stored instead.
        currentRoute.value = navBackStackEntry.value?.destination?.route ?: this.toString()

        // Selection is a case-insensitive substring test: route "send_main" with item name "Send"
        // selects that item, and more than one item can show as selected if names overlap.
        bottomNavItems.forEach { item ->

            val selected = currentRoute.value.contains(item.name, ignoreCase = true)

            // popBackStack() is called until it returns false, so the chosen item becomes the only
            // screen on the stack; appData.fileDataList is then cleared before navigating to
            // item.route.
            NavigationBarItem(selected = selected,
                onClick = {
                    while (navController.popBackStack()) {
                        // Keep popping the back stack until no more screens are left to pop
                    }
                    appData.fileDataList.clear()
                    navController.navigate(item.route)
                },
                icon = {
                    if (selected) {
                        MyUi.AnimatedIcon(item.animatedIcon, MaterialTheme.colorScheme.onSecondary)
                    } else {
                        Icon(
                            painter = painterResource(item.icon),
                            contentDescription = item.name
                        )
                    }
                },
                label = {
                    Text(
                        text = item.name, fontWeight = FontWeight.Bold
                    )
                },
                colors = NavigationBarItemColors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    selectedIndicatorColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    unselectedTextColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    disabledIconColor = Color.Unspecified,
                    disabledTextColor = Color.Unspecified
                )
            )


        }
    }
}
