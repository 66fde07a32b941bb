/*
 * Sends the user to pin creation when no secure folder pin is stored, popping the current entry so
 * back skips it.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.Context

import androidx.navigation.NavHostController

import `in`.evvitor.leapshare.AppStat

fun secureFolderMainLoad(context : Context, navController: NavHostController){
    if(AppStat.getSecureFolderPin(context) == ""){
        // show create pin page
        navController.popBackStack()
        navController.navigate(SecureFolderScreen.CreatePin.Screen)
    }
}
