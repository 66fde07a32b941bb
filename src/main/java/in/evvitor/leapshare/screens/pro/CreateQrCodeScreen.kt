/*
 * Builds QR codes from user input in Compose and hands the image on for saving or sending. Main
 * collects free text, typed or pasted, and offers six type icons that navigate to Form with a
 * QrType. Form shows the fields for that type and rebuilds the payload string from them on every
 * composition. Both screens keep their inputs in remembered MutableState and open the shared
 * dialog by setting a Boolean state to true, which the dialog sets back to false when it closes.
 * The dialog draws the bitmap from HelperApp.getQrCodeBitmap and either saves it to photos or
 * writes a JPEG, publishes its FileProvider uri through appData.selectedFilesUri and navigates to
 * the send screen.
 */
package `in`.evvitor.leapshare.screens.pro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import `in`.evvitor.leapshare.HelperApp
import `in`.evvitor.leapshare.MyUi
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.appData
import `in`.evvitor.leapshare.log
import `in`.evvitor.leapshare.screens.SendScreen
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.Serializable

/**
 * Each screen object pairs a Serializable route type with a Load composable, while the dialog and
 * field helpers sit in the companion so both screens can reuse them.
 */
sealed class CreateQrCodeScreen {

    object Main : CreateQrCodeScreen() {
        
        /**
         * Being Serializable lets this object serve as a type-safe navigation route, the same way
         * Form.Screen is passed to navigate below.
         */
        @Serializable
        object Screen

        @Composable
        override fun Load(navController: NavController) {
            // One state holds the free text for three users: the text field, BtnPaste, and the
            // dialog, which reads it both as the payload and as the subheading.
            val qrCodeText = remember { mutableStateOf("") }

            // BtnCreate sets this to true once the text is non-empty; the dialog sets it back to
            // false on dismiss, save or share.
            val isShowDialog = remember { mutableStateOf(false) }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.Start
            ) {
                MyUi.TopAppBar(title = "Create QR Code")

                // Weight 1f makes the card take all height left over after the two icon rows and
                // spacers below it.
                ElevatedCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .weight(1f)
                ) {

                    // Delegates to the same MutableState as qrCodeText rather than copying it, so
                    // typing here and BtnPaste write one value, and a paste shows up in this field
                    // at once.
                    var textInput by remember {
                        qrCodeText
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        TextField(
                            value = textInput,
                            onValueChange = { textInput = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { formFieldLabel("Enter Text to QR Code") },
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent
                            )
                        )

                        // Weighted so it fills the gap between the text field and the buttons and
                        // centres the decorative icon in that gap.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.drawable.qr_icon_text),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(100.dp)
                            )
                        }


                        Spacer(modifier = Modifier.height(10.dp))

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.SpaceAround
                        ) {

                            // BtnCreate receives the current string, not the state; because this
                            // block recomposes on each keystroke, its emptiness check always sees
                            // the latest text.
                            BtnCreate(isShowDialog, textInput)
                            BtnPaste(qrCodeText)
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                    }  // end Column
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Each icon opens Form with its QrType as the route argument, so Form.Load knows
                // which fields to show and which payload format to build.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    QrCodeIcon(
                        R.drawable.qr_icon_contacts,
                        "Contacts"
                    ) { navController.navigate(Form.Screen(QrType.CONTACTS)) }

                    QrCodeIcon(
                        R.drawable.qr_icon_website,
                        "Website"
                    ) { navController.navigate(Form.Screen(QrType.WEBSITE)) }

                    QrCodeIcon(
                        R.drawable.qr_icon_email,
                        "E-Mail"
                    ) { navController.navigate(Form.Screen(QrType.EMAIL)) }
                }

                Spacer(modifier = Modifier.height(10.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    QrCodeIcon(
                        R.drawable.qr_icon_phone,
                        "Phone"
                    ) { navController.navigate(Form.Screen(QrType.PHONE)) }

                    QrCodeIcon(
                        R.drawable.qr_icon_sms,
                        "SMS"
                    ) { navController.navigate(Form.Screen(QrType.SMS)) }

                    QrCodeIcon(
                        R.drawable.qr_icon_wifi,
                        "Wi-Fi"
                    ) { navController.navigate(Form.Screen(QrType.WIFI)) }
                }

            } // end Column

            // The dialog exists in composition only while the flag is true, so each opening is a
            // fresh instance that generates the bitmap again.
            if (isShowDialog.value) CreateQrCodeDialog(
                qrCodeText = qrCodeText.value,
                heading = "Text",
                subHeading = qrCodeText.value,
                iconRes = R.drawable.qr_icon_text,
                showDialog = isShowDialog,
                navController = navController
            )
        } // end fun Load

        /**
         * The fixed 80 dp width keeps the three icons in a row at equal size, so SpaceBetween
         * lines them up with the icons in the other row.
         */
        @Composable
        fun QrCodeIcon(
            iconRes: Int,
            iconName: String,
            onClick: () -> Unit
        ) {
            Column(
                modifier = Modifier
                    .width(80.dp)
                    .clickable { onClick() },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = iconName,
                    modifier = Modifier.size(48.dp)
                )
                MyUi.TextHeading(text = iconName, fontSize = 14)
            }
        }

        @Composable
        private fun BtnPaste(qrTextField: MutableState<String>) {
            val context = LocalContext.current
            // Reads only the first item of the primary clip. A missing clip, a missing item or
            // non-text content turns into an empty string, which shows a toast and leaves the
            // field unchanged.
            MyUi.Button(onClick = {
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipboardItem: ClipData.Item? = clipboard.getPrimaryClip()?.getItemAt(0)
                val pasteData = clipboardItem?.text?.toString().orEmpty()

                if (pasteData.isEmpty()) {
                    Toast.makeText(context, "Clipboard is empty", Toast.LENGTH_SHORT)
                        .show()
                    return@Button
                }
                qrTextField.value = pasteData
            }, name = "Paste")
        }

        @Composable
        private fun BtnCreate(
            showDialog: MutableState<Boolean>,
            text: String
        ) {
            val context = LocalContext.current
            // A tap on empty text only shows a toast. Any other text opens the dialog, whose
            // payload comes from the same state.
            Button(
                onClick = {
                    if (text.isEmpty()) {
                        Toast.makeText(context, "Please enter text", Toast.LENGTH_SHORT)
                            .show()
                        return@Button
                    }
                    showDialog.value = true

                },
                content = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            modifier = Modifier.size(36.dp),
                            imageVector = Icons.Filled.Add,
                            contentDescription = ""
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            fontSize = 18.sp,
                            text = "Create"
                        )
                    }

                }
            )
        }

    } // end object Main

    /**
     * Its route carries the QrType, and the two-argument Load uses it to choose the fields, the
     * icon, the heading and the payload format.
     */
    object Form : CreateQrCodeScreen() {
        @Serializable
        data class Screen(val data: QrType)

        @Composable
        override fun Load(navController: NavController) {
            TODO("Not yet implemented")
        }

        /**
         * Every input has its own remembered state, but only the fields for the given type are
         * shown. The payload is rebuilt from those states on each composition, and validation
         * happens only when the generate button is tapped.
         */
        @Composable
        fun Load(navController: NavController, data: QrType) {
            val context = LocalContext.current
            // The when block below assigns these three during composition. Until it runs they hold
            // the text icon and empty strings, and CONTACTS, WEBSITE and EMAIL never set
            // subHeading, so for those types it stays empty.
            var qrIconRes by remember { mutableIntStateOf(R.drawable.qr_icon_text) }
            var heading by remember { mutableStateOf("") }
            var subHeading by remember { mutableStateOf("") }

            // inputNumber serves both PHONE and CONTACTS, and inputEmail both CONTACTS and EMAIL.
            // That is harmless, because one Form instance handles only one type.
            val inputName = remember { mutableStateOf("") }
            val inputNumber = remember { mutableStateOf("") }
            val inputAddress = remember { mutableStateOf("") }
            val inputEmail = remember { mutableStateOf("") }
            val inputSubject = remember { mutableStateOf("") }
            val inputBody = remember { mutableStateOf("") }
            val inputWebsite = remember { mutableStateOf("") }
            val inputSsid = remember { mutableStateOf("") }
            val inputWifiPass = remember { mutableStateOf("") }
            val smsNumber = remember { mutableStateOf("") }
            val smsMessage = remember { mutableStateOf("") }

            val showDialog = remember { mutableStateOf(false) }

            // Reassigning this var does not write back into remember, so it acts as a plain local.
            // Each composition starts it at "" and the when below replaces it with the payload
            // built from the current inputs.
            var qrCode = remember { "" }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = MaterialTheme.colorScheme.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MyUi.TopAppBar(title = "Create QR Code")

                Image(
                    painter = painterResource(qrIconRes),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 5.dp)
                        .size(100.dp)
                )

                MyUi.TextHeading(text = heading)

                Spacer(modifier = Modifier.height(50.dp))

                // Example payloads: PHONE with 12345 gives "tel:12345", and SMS with 12345 and
                // "Hi" gives "smsto:12345:Hi". All values are inserted as typed; EMAIL is the only
                // branch that encodes anything.
                when (data) {
                    QrType.PHONE -> {
                        qrIconRes = R.drawable.qr_icon_phone
                        heading = "Phone"

                        subHeading = inputNumber.value
                        FormField(text = inputNumber, placeholder = "Enter Phone Number")

                        qrCode = "tel:${inputNumber.value}"
                    }

                    QrType.SMS -> {
                        qrIconRes = R.drawable.qr_icon_sms
                        heading = "SMS"

                        subHeading = smsNumber.value
                        FormField(text = smsNumber, placeholder = "Phone Number")

                        FormField(text = smsMessage, placeholder = "Message")
                        qrCode = "smsto:${smsNumber.value}:${smsMessage.value}"
                    }

                    QrType.CONTACTS -> {
                        qrIconRes = R.drawable.qr_icon_contacts
                        heading = "Contacts"

                        FormField(text = inputName, placeholder = "Name")
                        FormField(text = inputNumber, placeholder = "Phone Number")
                        FormField(text = inputAddress, placeholder = "Address")
                        FormField(text = inputEmail, placeholder = "Email")

                        // A vCard 3.0 with one line each for FN, TEL, ADR and EMAIL, joined by \n.
                        // Empty address or email values still produce their lines with nothing
                        // after the colon.
                        qrCode =
                            "BEGIN:VCARD\nVERSION:3.0\nFN:${inputName.value}\nTEL:${inputNumber.value}\nADR:${inputAddress.value}\nEMAIL:${inputEmail.value}\nEND:VCARD"
                    }

                    QrType.WEBSITE -> {
                        qrIconRes = R.drawable.qr_icon_website
                        heading = "Website"

                        FormField(text = inputWebsite, placeholder = "Enter Website URL")
                        qrCode = inputWebsite.value
                    }

                    QrType.EMAIL -> {
                        qrIconRes = R.drawable.qr_icon_email
                        heading = "E-Mail"

                        FormField(text = inputEmail, placeholder = "Enter Email Address")
                        FormField(text = inputSubject, placeholder = "Enter Subject")
                        FormField(text = inputBody, placeholder = "Enter Body")

                        // Only subject and body go through Uri.encode, so a subject "Hi there"
                        // becomes "Hi%20there", while the address is inserted as typed.
                        qrCode = "mailto:${inputEmail.value}?subject=${Uri.encode(inputSubject.value)}&body=${Uri.encode(inputBody.value)}"
                    }

                    QrType.WIFI -> {
                        qrIconRes = R.drawable.qr_icon_wifi
                        heading = "Wi-Fi"

                        subHeading = inputSsid.value
                        FormField(text = inputSsid, placeholder = "Enter Wi-Fi Name")

                        FormField(text = inputWifiPass, placeholder = "Enter Wi-Fi Password")

                        // The security type is always WPA. SSID "Home" with password "abc" gives
                        // "WIFI:S:Home;T:WPA;P:abc;;".
                        qrCode = "WIFI:S:${inputSsid.value};T:WPA;P:${inputWifiPass.value};;"
                    }
                }

                Box(modifier = Modifier.weight(1f))   // takes all available vertical space


                // Each branch returns an error message if a required field is empty, or null if
                // all are filled. CONTACTS requires only name and number, so address and email may
                // stay empty.
                MyUi.Button(name = "Generate QR Code", onClick = {

                    val message = when (data) {
                        QrType.PHONE -> {

                            if (inputNumber.value.isEmpty()) "Please fill the phone number"
                            else null
                        }

                        QrType.SMS -> {
                            if (smsNumber.value.isEmpty() || smsMessage.value.isEmpty())
                                "Please fill phone number and message"
                            else null
                        }

                        QrType.CONTACTS -> {
                            if (inputName.value.isEmpty() || inputNumber.value.isEmpty())
                                "Name and Phone Number are required"
                            else null
                        }

                        QrType.WEBSITE -> {
                            if (inputWebsite.value.isEmpty()) "Please enter website URL"
                            else null
                        }

                        QrType.EMAIL -> {
                            if (inputEmail.value.isEmpty() || inputSubject.value.isEmpty() || inputBody.value.isEmpty())
                                "Please fill all the fields"
                            else null
                        }

                        QrType.WIFI -> {
                            if (inputSsid.value.isEmpty() || inputWifiPass.value.isEmpty())
                                "Please fill wifi name and password"
                            else null
                        }
                    }
                    if (message != null) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        return@Button
                    }

                   showDialog.value = true
                })

                Spacer(modifier = Modifier.height(24.dp))
            }

            // Gets the qrCode, heading and icon computed in the latest composition, so the payload
            // matches the inputs at the moment the button was tapped.
            if (showDialog.value) {
                CreateQrCodeDialog(
                    qrCodeText = qrCode,
                    heading = heading,
                    subHeading = subHeading,
                    iconRes = qrIconRes,
                    showDialog = showDialog,
                    navController = navController
                )
            }
        }
    }  // end object Form

    /**
     * Main implements this as its screen body, while Form is shown through its overload that also
     * takes the QrType.
     */
    @Composable
    abstract fun Load(navController: NavController)

    companion object {

        // Shows a card with the type icon, the heading, the subheading and the generated bitmap.
        // Save and Share both act on whatever bitmap the state holds when tapped, and both close
        // the dialog afterwards.
        @Composable
        fun CreateQrCodeDialog(
            qrCodeText: String,
            heading: String,
            subHeading: String,
            iconRes: Int,
            showDialog: MutableState<Boolean>,
            navController: NavController
        ) {

            val context = LocalContext.current

            // A blank 20×20 bitmap is shown until generation finishes. Without that, the Image
            // would have no bitmap to draw on its first frame.
            val bitmap = remember { mutableStateOf(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) }

            // The constant key runs this once per time the dialog enters composition. If
            // qrCodeText changes while the dialog stays open, the bitmap is not regenerated.
            LaunchedEffect(key1 = true) {
                bitmap.value = HelperApp.getQrCodeBitmap(qrCodeText)
            }
            // Tapping outside or pressing back only clears the shared flag, and that flag is what
            // makes the caller drop the dialog from composition.
            Dialog(
                onDismissRequest = { showDialog.value = false }
            ) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(iconRes),
                            contentDescription = heading,
                            modifier = Modifier.size(48.dp)
                        )
                        MyUi.TextHeading(text = heading)
                        Text(text = subHeading)

                        Spacer(modifier = Modifier.height(10.dp))

                        Image(
                            bitmap = bitmap.value.asImageBitmap(),
                            contentDescription = subHeading,
                            modifier = Modifier.size(250.dp)
                        )

                        Spacer(modifier = Modifier.height(10.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround
                        ) {
                            MyUi.Button(name = "Save to Photos", onClick = {
                                dialogBtSaveToPhotos(bitmap, context, showDialog)
                            })
                            MyUi.Button(name = "Share", onClick = {
                                dialogBtShare(showDialog, bitmap, context, navController)
                            })
                        }
                    }
                }
            }
        }

        // Saves through MediaStore and then closes the dialog. If the tap comes before generation
        // finishes, the 20×20 placeholder is what gets saved.
        private fun dialogBtSaveToPhotos(
            bitmap: MutableState<Bitmap>,
            context: Context,
            showDialog: MutableState<Boolean>
        ) {
            HelperApp.saveQrCodeToImageDirUsingMediaStore(bitmap.value, context)
            showDialog.value = false
        }

        // The order matters: the file and its uri must exist before appData.selectedFilesUri is
        // set, because the send screen reached by navigate reads the selection from there. The
        // list replaces any earlier selection with this single image.
        private fun dialogBtShare(
            showDialog: MutableState<Boolean>,
            bitmap: MutableState<Bitmap>,
            context: Context,
            navController: NavController
        ) {
            val uri = saveQrCodeImgToInternalStorage(context, bitmap.value)

            appData.selectedFilesUri = listOf(uri)
            navController.navigate(SendScreen.SelectedFiles.Screen)

            showDialog.value = false
        }

        // Each call writes a new file under filesDir/QR, named with the current milliseconds, such
        // as Qr_Code_1700000000000.jpg. getUriForFile needs a FileProvider registered under the
        // package name as authority, with a path that covers this folder.
        private fun saveQrCodeImgToInternalStorage(context: Context, bitmap: Bitmap): Uri {
            val imageName = "Qr_Code_${System.currentTimeMillis()}.jpg"

            val folder = File(context.filesDir, "QR")
            if (!folder.exists()) folder.mkdirs()

            val imgFile = File(folder, imageName)
            if (!imgFile.exists()) imgFile.createNewFile()

            // Writes at JPEG quality 100. A failure is only logged, and the uri of the possibly
            // empty file is still returned.
            try {
                val out = FileOutputStream(imgFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.close()

            } catch (e: Exception) {
                log(e, "Failed to save QR code image in internal storage")
            }
            return FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName,
                imgFile
            )
        }

        // Used as the placeholder slot of every text field here, so all hint text shares one
        // style.
        @Composable
        fun formFieldLabel(text: String) = Text(text = text)

        // Binds a TextField to the caller's MutableState, so each keystroke writes into state
        // owned by Form.Load, and reading that state there makes Form.Load recompose and rebuild
        // its payload.
        @Composable
        fun FormField(text: MutableState<String>, placeholder: String) {
            TextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                placeholder = { formFieldLabel(text = placeholder) },
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                )
            )
        }
    }


}  // end class CreateQrCodeScreen
