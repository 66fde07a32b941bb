package `in`.evvitor.leapshare.screens.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme

@Preview(showBackground = true)
@Composable
fun PreviewSecureFolder(){
    LeapShareTheme(false) {
        if (AppStat.isPro(LocalContext.current)){
            SecureFolderView()
        }
        else{
            ActProVersionInfo(
                title = stringResource(R.string.secure_folder_info_2),
                description = stringResource(R.string.secure_folder_desc)
            )
        }
    }

}
