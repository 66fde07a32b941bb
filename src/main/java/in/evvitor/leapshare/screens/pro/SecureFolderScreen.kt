/*
 * Builds the secure folder flow as four screen objects: unlock, create pin, change pin and the
 * folder's file list. Each has a serializable Screen object used as its navigation route. Pins are
 * read and written through AppStat and compared as plain strings, and every pin field uses the
 * shared PinInputBox. The folder screen lists files from an app-private directory, copies picked
 * files into it on the IO dispatcher and shows progress while it works. After saving or deleting
 * it pops itself and navigates to itself again, so its remembered state starts fresh and reloads
 * from disk.
 */
package `in`.evvitor.leapshare.screens.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import `in`.evvitor.leapshare.AppStat
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.ui.theme.LeapShareTheme
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import `in`.evvitor.leapshare.FileData
import `in`.evvitor.leapshare.FileType
import `in`.evvitor.leapshare.Helper
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.HelperMedia
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.screens.SendScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import org.apache.tika.Tika
import java.io.File

/**
 * Renders the unlock screen when AppStat reports a pro purchase and the secure drive promo
 * otherwise. The promo's callbacks do nothing here, and the check reads AppStat with the preview's
 * own context.
 */
@Preview(showBackground = true)
@Composable
fun PreviewSecureFolder(){
    LeapShareTheme(false) {
        if (AppStat.isProPurchased(LocalContext.current)){
            SecureFolderScreen.Main.Load(androidx.navigation.compose.rememberNavController())
        }
        else{
            // The pro promo, opened on its secure folder pages.
            ProScreen.Main.RequestedProFeaturePromo(ProScreen.Main.ProFeatures.SecureDrive, {}, {}, {})
        }
    }

}

/**
 * Each screen object keeps the last NavHostController it was given. Load sets it before building
 * any UI, so click handlers that use it only run after it is set.
 */
abstract class SecureFolderScreen {
    /**
     * Each object extends this class separately, so Main, ChangePin, CreatePin and Folder each
     * keep their own controller. Being lateinit, it throws if a handler reads it before that
     * object's Load has run once.
     */
    internal lateinit var navHostController: NavHostController

    /**
     * Each implementation composes its whole page and stores navController in the field above on
     * every composition.
     */
    @Composable
    abstract fun Load(navController: NavHostController)

    /**
     * Unlock screen. Done on the pin field and the button both call the companion's
     * openSecureFolder with the text typed so far, which opens Folder only on an exact match with
     * the stored pin.
     */
    object Main : SecureFolderScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            val context = LocalContext.current
            navHostController = navController

            // Survives recomposition but not a new back stack entry, so the field is empty each
            // time the screen is opened.
            val userPin = remember { mutableStateOf("") }

            // The key never changes, so the pin check runs once when the screen enters composition
            // and not again on later recompositions such as each keystroke.
            LaunchedEffect(true) {
                // Without a saved pin the user has to create one first
                secureFolderMainLoad(context, navController)
            }

            Column(
                modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyUi.TopAppBar("Secure Folder")
                // This box and the one around the button both take weight 1, so they split the
                // leftover height equally and keep the input field between the header and the
                // button.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        Icon(Icons.Rounded.Lock,
                            "Lock",
                            modifier = Modifier
                                .size(50.dp)
                                .align(Alignment.CenterHorizontally),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        Spacer(Modifier.size(14.dp))
                        MyUi.TextHeading(Modifier.align(Alignment.CenterHorizontally), "Secure Folder", 24)
                        Spacer(Modifier.size(14.dp))
                        MyUi.TextSubHeading(text = "Please enter your pin to open secure folder", fontSize = 16)
                    }
                }

                Column(horizontalAlignment = Alignment.Start) {

                    // The keyboard's Done key takes the same path as the button below.
                    PinInputBox(userPin,"Enter Pin"){
                        openSecureFolder(userPin.value,context,navController)
                    }
                    Spacer(Modifier.size(16.dp))

                }
                Spacer(Modifier.size(16.dp))
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    MyUi.Button(
                        Modifier
                            .width(250.dp)
                            .size(50.dp),
                        "Open Secure Folder"
                    ) {
                        openSecureFolder(userPin.value, context,navController)
                    }
                }
                // Change Pin is reachable without unlocking first, since ChangePin checks the
                // current pin itself before saving.
                TextButton(
                    onClick = {
                        navController.navigate(ChangePin.Screen)
                    }
                ) { Text("Change Pin") }


                Spacer(Modifier.size(16.dp))

            }
        }

        // Serializable object used as the type-safe route, so navigate(Main.Screen) reaches this
        // page. The other screens follow the same pattern.
        @Serializable
        object Screen

    }

    /**
     * Change pin screen. The three fields are read only when a submit path runs, and all three
     * paths call changePin with the same values.
     */
    object ChangePin : SecureFolderScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            navHostController = navController
            val context = LocalContext.current

            // Each field keeps its own state, which starts empty on every new entry of this
            // screen.
            val currentPin = remember { mutableStateOf("") }
            val newPin = remember { mutableStateOf("") }
            val confirmNewPin = remember { mutableStateOf("") }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyUi.TopAppBar("Secure Folder")
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        Icon(
                            Icons.Rounded.Lock,
                            "Lock",
                            modifier = Modifier
                                .size(50.dp)
                                .align(Alignment.CenterHorizontally),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        Spacer(Modifier.size(14.dp))
                        MyUi.TextHeading(Modifier.align(Alignment.CenterHorizontally), "Change Pin", 24)
                        Spacer(Modifier.size(14.dp))
                        MyUi.TextSubHeading(text = "Change pin to secure your folder", fontSize = 16)

                    }
                }

                Column(horizontalAlignment = Alignment.Start) {

                    // Done on this first field submits at once. If both new fields are still empty
                    // they compare equal, so with a correct current pin the stored pin becomes
                    // empty and the next visit to Main is sent to CreatePin.
                    PinInputBox(currentPin,"Current Pin"){
                        changePin(currentPin.value,newPin.value,confirmNewPin.value,context)
                    }
                    Spacer(Modifier.size(16.dp))
                    // The middle field moves focus to the next field, so Done on the confirm field
                    // is what submits.
                    PinInputBox(newPin,"New Pin", isDone = false)
                    Spacer(Modifier.size(16.dp))
                    PinInputBox(confirmNewPin, "Confirm New Pin"){
                        changePin(currentPin.value,newPin.value,confirmNewPin.value,context)
                    }
                    Spacer(Modifier.size(16.dp))

                }

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    MyUi.Button(
                        Modifier
                            .width(250.dp)
                            .size(50.dp),
                        "Change Pin"
                    ) {
                        changePin(currentPin.value,newPin.value,confirmNewPin.value,context)
                    }
                }
            }
        }
        /**
         * Example with stored pin 1234: entries 1234, 5678, 5678 save 5678; entries 1111, 5678,
         * 5678 stop at the first check; entries 1234, 5678, 5679 reach the last toast. No length
         * or digit check is made, so any matching pair is saved.
         */
        private fun changePin(currentPin: String, newPin: String, confirmNewPin: String, context: Context) {
            // The current pin must match before anything else is checked. A mismatch leaves the
            // stored pin unchanged.
            if (currentPin !=AppStat.getSecureFolderPin(context))
            {
                Toast.makeText(context, "Please enter the correct current pin", Toast.LENGTH_LONG).show()
                return
            }
            // The new pin is saved only when both entries are equal. After that the user goes back
            // to the unlock screen to enter it.
            if (newPin==confirmNewPin) {
                AppStat.setSecureFolderPin(context, newPin)
                // This pushes a new Main entry on top of ChangePin instead of popping it, so back
                // from there returns to ChangePin.
                navHostController.navigate(Main.Screen)
                Toast.makeText(context, "Pin changed successfully", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, "Pin does not match", Toast.LENGTH_LONG).show()
            }
        }

        @Serializable
        object Screen
    }

    /**
     * Create pin screen, reached from secureFolderMainLoad when no pin is stored. The pin and its
     * confirmation are compared on submit, and a matching pair is saved before the folder opens.
     */
    object CreatePin : SecureFolderScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            navHostController = navController
            val context = LocalContext.current
            val confirmPin = remember { mutableStateOf("") }
            val pin = remember { mutableStateOf("") }


            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally

            ) {
                MyUi.TopAppBar("Secure Folder")
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        Icon(Icons.Rounded.Lock,
                            "Lock",
                            modifier = Modifier
                                .size(50.dp)
                                .align(Alignment.CenterHorizontally),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        Spacer(Modifier.size(14.dp))
                        MyUi.TextHeading(Modifier.align(Alignment.CenterHorizontally), "Create Pin", 24)
                        Spacer(Modifier.size(14.dp))
                        MyUi.TextSubHeading(text = "Create a 4 digit pin to secure your folder", fontSize = 16)
                    }
                }

                Column(horizontalAlignment = Alignment.Start) {

                    // The first field shows Next and has no submit action. Only the confirm field
                    // and the button submit.
                    PinInputBox(pin,"Enter Pin", isDone = false)
                    Spacer(Modifier.size(16.dp))
                    PinInputBox(confirmPin,"Confirm Pin") {
                        // This resolves to CreatePin's private openSecureFolder with two strings
                        // and a context, not the companion's unlock check, because Kotlin picks
                        // the overload by its argument types.
                        openSecureFolder(pin.value,confirmPin.value,context)
                    }
                    Spacer(Modifier.size(16.dp))

                }
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    MyUi.Button(
                        Modifier
                            .width(250.dp)
                            .size(50.dp),
                        "Create Pin"
                    ) {
                        openSecureFolder(pin.value,confirmPin.value,context)
                    }
                }

            }

        }


        /**
         * A matching pair is stored and the folder opens straight away, without asking for the new
         * pin again.
         */
        private fun openSecureFolder(pin: String, confirmPin: String, context: Context) {
            // Example: 1234 and 1234 save 1234 and open Folder, while 1234 and 1243 show the toast
            // and keep both fields as typed. The fields are masked numeric inputs, but any
            // matching text is stored, whatever its length.
            if (pin==confirmPin) {
                AppStat.setSecureFolderPin(context, confirmPin)
                // Folder is pushed on top of CreatePin, so back from the folder returns to
                // CreatePin rather than the unlock screen.
                navHostController.navigate(Folder.Screen)
            } else {
                Toast.makeText(context, "Pin does not match", Toast.LENGTH_LONG).show()
            }
        }

        @Serializable
        object Screen
    }

    /**
     * Folder screen. It lists the secure folder when it enters composition, lets the user pick
     * files to copy in, and shares or deletes the selected rows. Its body switches between a
     * progress bar, a saving dialog and the list according to fileStatus.
     */
    object Folder : SecureFolderScreen() {
        @Composable
        override fun Load(navController: NavHostController) {
            navHostController = navController
            val context = LocalContext.current
            // The first value is only the animation's starting point. Each loading or saving pass
            // overwrites it through the progress callbacks.
            val progress = remember { mutableFloatStateOf(1.1f) }
            // The progress bar and the saving dialog both read this animated value, which eases
            // toward each new progress value instead of jumping to it.
            val progressAnimation by animateFloatAsState(
                targetValue = progress.floatValue,
                animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
            )
            // Starts at FileLoading, so the progress bar shows until the listing moves the status
            // on.
            val fileStatus = remember{ mutableStateOf(FileStatus.FileLoading) }
            // Name of the file being copied. The copy loop's callback writes it, and the saving
            // dialog shows it as its sub heading.
            val subHeading = remember { mutableStateOf("") }
            // This is a plain list, not snapshot state, so adding to it does not redraw anything
            // by itself. The rows appear because the status moves from FileLoading to Nothing once
            // loading ends, which recomposes the branch that reads the list.
            val files = remember { mutableListOf<Pair<FileData, MutableState<Boolean>>>() }
            // Number of selected rows, passed to the list rows. The top bar shows share and delete
            // only while it is above zero, and the add button shows only while it is zero.
            val fileSelectedCount = remember { mutableIntStateOf(0) }
            // Tied to this composition, so the save coroutine is cancelled if the screen leaves
            // composition before it finishes.
            val fileSavingScope = rememberCoroutineScope()
            // The picker's result arrives on the main thread. The work is launched in
            // fileSavingScope so it can switch to IO and suspend.
            val launcher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartActivityForResult()
            ) { result ->
                fileSavingScope.launch {
                    // Any other result code, such as a cancelled pick, does nothing and leaves the
                    // list as it was.
                    if (result.resultCode == Activity.RESULT_OK) {
                        val uris = mutableListOf<Uri>()
                        // With several files picked, the result comes back in clipData. A single
                        // pick comes back in data. If both are missing, the list stays empty and
                        // the copy loop does nothing.
                        val clipData = result.data?.clipData
                        if (clipData != null) {
                            for (index in 0 until clipData.itemCount) {
                                uris.add(clipData.getItemAt(index).uri)
                            }
                        } else {
                            result.data?.data?.let { uris.add(it) }
                        }
                        // The status changes before the IO work starts, so the saving dialog is
                        // showing while the copy runs.
                        fileStatus.value = FileStatus.FileSaving
                        // Only the copy runs on IO, and the surrounding coroutine comes back to
                        // the main thread for the navigation below. The two callbacks write
                        // snapshot state from the IO thread.
                        withContext(Dispatchers.IO) {
                            copyFilesToSecureFolder(
                                context,
                                uris,
                                fileNameBeingCopied = { subHeading.value = it },
                                progressUpdate = { progress.floatValue = it }
                            )
                        }
                        // The screen is popped and pushed again instead of being updated in place.
                        // The fresh entry gets new remembered state, so the list is reloaded from
                        // disk, including the copied files.
                        navController.popBackStack()
                        navController.navigate(Screen)
                    }
                }
            }

            // This runs once each time the screen enters composition, which includes the re-pushes
            // after saving and deleting.
            LaunchedEffect(true) {
                // The folder work runs off the main thread, and the effect's coroutine is
                // cancelled if the screen leaves composition first.
                withContext(Dispatchers.IO) {
                    // Lists the folder, then moves in the files queued by the receive screens.
                    moveFilesToSecureFolder(fileStatus, context, files, progress, subHeading, navController)
                }
            }
            Column(
                modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyUi.TopAppBar(
                    title = "Secure Folder",
                    content = {
                        if (fileSelectedCount.intValue > 0) {
                            // Share and delete read the selection flags stored in files at click
                            // time.
                            IconButton(onClick = { shareFiles(files) }) {
                                Icon(Icons.Rounded.Share, "Share")
                            }
                            IconButton(onClick = { deleteFiles(files, context) }) {
                                Icon(Icons.Rounded.Delete, "Delete")
                            }
                        }
                    }
                )
                // Reading fileStatus.value here makes the body recompose and swap branches
                // whenever the status changes.
                when(fileStatus.value){
                    FileStatus.FileLoading->{
                        LinearProgressIndicator(
                            progress = { progressAnimation },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    FileStatus.FileSaving->{
                        val title = remember{ mutableStateOf("Saving Files") }
                        val message = remember{ mutableStateOf("Saving file in secure folder") }
                        // The title and message are remembered only while this branch is shown.
                        // The sub heading follows the name of the file being copied.
                        MyUi.CircleProgress(progress = progressAnimation, heading = title, subHeading= subHeading, state = message)
                    }
                    FileStatus.Nothing->{
                        ViewFiles(files, fileSelectedCount) {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                                .setType("*/*")
                                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                            launcher.launch(intent)
                        }
                    }
                }

            }

        }

        /**
         * Decides what the body shows: a progress bar while listing, the saving dialog while
         * copying, or the file list otherwise.
         */
        enum class FileStatus {
            FileLoading,
            FileSaving,
            Nothing
        }

        /**
         * Shows the rows under an 8 dp spacer, with the add button floating over the bottom end
         * corner.
         */
        @Composable
        fun ViewFiles(
            files: MutableList<Pair<FileData, MutableState<Boolean>>>,
            fileSelectedCount: MutableIntState,
            onAddButtonClick:()->Unit
        ) {
            val state = rememberLazyListState()
            val context = LocalContext.current

            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                LazyColumn(state = state) {
                    item { Spacer(Modifier.size(8.dp)) }

                    // The selection count is only reset to zero when the screen is recreated.
                    items(files.size) { i -> FileListItem(files, fileSelectedCount, context)(this, i) }
                }
                // Adding files is hidden while any file is selected, so the top bar's share and
                // delete act on a stable selection.
                if (fileSelectedCount.intValue==0)
                FloatingActionButton(
                    onClick = onAddButtonClick,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(16.dp)
                ) {
                    Icon(Icons.Rounded.Add, "Add")
                }
            }
        }

        /**
         * Gathers the flagged entries first, then deletes each through the content resolver by the
         * uri built when the folder was listed. The list itself is not edited, because the re-push
         * below rebuilds it.
         */
        internal fun deleteFiles(files: MutableList<Pair<FileData, MutableState<Boolean>>>, context: Context) {
            val filesToDelete = mutableListOf<FileData>()
            for (file in files) {
                if (file.second.value) {
                    filesToDelete.add(file.first)
                }
            }
            for (file in filesToDelete) {
                // A row whose delete fails appears again after the reload, since the list is
                // rebuilt from the folder.
                context.contentResolver.delete(file.uri, null, null)
            }

            // The screen is recreated for the same reason as after saving: the list and the
            // selection count rebuild from the folder as it is after the deletes.
            navHostController.popBackStack()
            navHostController.navigate(Screen)
        }



        /**
         * Collects the uris of flagged rows in list order. It is only reachable from the top bar,
         * which shows the button only while at least one row is selected.
         */
        internal fun shareFiles(files: MutableList<Pair<FileData, MutableState<Boolean>>>) {
            val selectedFiles = mutableListOf<Uri>()
            for (file in files) {
                if (file.second.value) {
                    selectedFiles.add(file.first.uri)
                }
            }
            // The chosen URIs are handed to the send screen through shared app data, not through
            // navigation arguments.
            appData.selectedFilesUri = selectedFiles.toList()

            // The send screen is pushed on top, so Folder stays on the back stack with its
            // selection as it was.
            navHostController.navigate(SendScreen.SelectedFiles.Screen)
        }

        /**
         * Opens a single file in another app by its stored uri. Example: a name ending in .jpg
         * gives image/jpeg from Tika, and a name Tika does not recognise gives
         * application/octet-stream.
         */
        internal fun onItemClicked(context: Context, file: Pair<FileData, MutableState<Boolean>>) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Entries of type File are offered to viewers as a generic application type. All
            // others get a MIME type guessed by Tika from the file name alone.
            if (file.first.type == FileType.File) {
                intent.setDataAndType(file.first.uri, "application/*")
            } else {
                intent.setDataAndType(file.first.uri, Tika().detect(file.first.name))
            }
            // Read permission is granted so the viewer app can open the FileProvider URI of this
            // app-private file.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Checking for a handler first shows a toast instead of throwing when no app can open
            // the type.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "No suitable app to open this file", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Appends one unselected entry per file in the app-private folder to files, creating the
         * folder on first use. The list is not cleared first, so the caller has to pass a fresh
         * one to avoid duplicates.
         */
        internal suspend fun loadFilesFromSecureFolder(
            context: Context,
            files: MutableList<Pair<FileData, MutableState<Boolean>>>,
            updateLoadProgress: (Float) -> Unit
        ) {
            // The folder name must stay the same as the directory passed to
            // copyFileInInternalDirectory below. Otherwise saved files would not be listed.
            val folder = File(context.filesDir, "secure_folder")
            // If mkdir fails, listFiles below returns null and the load ends with nothing added.
            if (!folder.exists()) {
                folder.mkdir()
                Log.d("myLog", "loadFiles: Folder created")
            }
            // listFiles returns null when the path is not a readable directory. In that case
            // nothing is loaded and the list stays empty.
            val folderFiles = folder.listFiles() ?: return
            // index counts every listed file, including ones skipped below, so progress still
            // advances past them.
            folderFiles.forEachIndexed { index, file ->
                runCatching {
                    // The authority is the package name, so a FileProvider must be registered
                    // under exactly that authority and must cover this folder. Otherwise the call
                    // throws, and that file is logged and skipped rather than stopping the load.
                    FileProvider.getUriForFile(context, context.packageName, file)
                }.onSuccess { uri ->
                    val fileData = HelperApp.newFileData(context, uri)
                    // A file for which newFileData gives null is skipped without a log line and
                    // without a progress report.
                    if (fileData != null) {
                        files.add(Pair(fileData, mutableStateOf(false)))
                        // Progress is only reported once the update interval has passed
                        if (Helper.hasIntervalPassed()) {
                            // The progress state is written on the main thread, while the listing
                            // itself runs on IO.
                            withContext(Dispatchers.Main) {
                                // Example: with 10 files, index 4 reports 0.4 and the last file
                                // reports 0.9, so this loop never reports 1. The folder is listed
                                // again here for the count, and a null listing divides by 1
                                // instead.
                                updateLoadProgress(index.toFloat() / (folder.listFiles()?.size ?: 1))
                            }
                        }
                    }
                }.onFailure {
                    Log.d("myLog", "Load: " + it.message)
                }
            }
        }

        /**
         * Copies the given uris one by one into the secure_folder directory named in the copy
         * helper call, passing the helper's progress values straight to progressUpdate. Files are
         * handled in list order and never in parallel.
         */
        internal suspend fun copyFilesToSecureFolder(
            context: Context,
            fileUris: List<Uri>,
            deleteOriginal: Boolean = false,
            fileNameBeingCopied: (String) -> Unit,
            progressUpdate: (Float) -> Unit
        ) {
            // An empty list copies nothing and reports no name or progress.
            for (uri in fileUris) {
                // Each file's name is shown before its copy starts, so the dialog names the file
                // currently in progress.
                fileNameBeingCopied(HelperMedia.fileName(context, uri))
                // A failure on one file is logged and the loop goes on with the remaining URIs.
                // The earlier copies are kept.
                try {
                    HelperMedia.copyFileInInternalDirectory(context, uri, "secure_folder") {
                        progressUpdate(it)
                    }
                } catch (e: Exception) {
                    Log.d("myLog", "saving file error  " + e.message)
                }
                // The file picker never passes this flag, so picked originals are left where they
                // were; moving received files in does.
                if (deleteOriginal) {
                    // This runs after the try block whether or not the copy above succeeded.
                    context.contentResolver.delete(uri, null, null)
                }
            }
        }

        @Serializable
        object Screen

    }

    /**
     * Helpers shared by all four screens. Neither reads navHostController, and openSecureFolder
     * takes its controller as a parameter, so both work before any Load has run.
     */
    companion object {

        @Composable
        fun PinInputBox(value: MutableState<String>, label: String, isDone: Boolean = true, onDone: () -> Unit = {}) {
            OutlinedTextField(
                value = value.value,
                onValueChange = { value.value = it },
                label = { Text(label) },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = if (isDone) ImeAction.Done else ImeAction.Next
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onDone() }
                )
            )
        }


        /**
         * The entered pin must equal the stored one exactly. When no pin is stored, no entry
         * matches, and Main sends the user to CreatePin in that case.
         */
        fun openSecureFolder(pin: String, context: Context,navController: NavController) {
            // Example: with stored pin 1234, entering 1234 pushes Folder above Main, while
            // entering 123 shows the toast and leaves the field as typed.
            if (pin == AppStat.getSecureFolderPin(context)) {
                navController.navigate(Folder.Screen)
            } else {
                Toast.makeText(context, "Pin does not match", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
