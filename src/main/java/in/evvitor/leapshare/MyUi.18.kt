package `in`.evvitor.leapshare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MyUi{
    object Test{
        @Composable
        fun UIForPC() {
            // Holds the share code typed below, starting as "123456"; remember keeps it across
            // recompositions but not once this leaves the composition.
            var share by remember { mutableStateOf("123456") }
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primaryContainer),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                Row (
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // The 20 dp padding keeps the label and its shadow away from the row edges and
                    // the + button.
                    Box (
                        modifier = Modifier.padding(20.dp)
                    ){
                        // Offset white copy drawn behind the black label as a shadow
                        Box (
                            modifier = Modifier.padding(4.dp, 4.dp, 0.dp, 0.dp)
                        ){
                            // Same text and padding as the black label so this box takes the same
                            // size; white text on the white fill leaves a plain white block.
                            Box (
                                modifier = Modifier
                                    .background(Color.White, RoundedCornerShape(4.dp))
                                    .padding(10.dp)
                            ){
                                Text(text = "SEND/RECEIVE FILES FROM PC", color = Color.White)
                            }
                        }
                        // Declared after the white copy, so the Box draws it on top; the copy's 4
                        // dp start and top padding leaves a white edge showing to the lower right.
                        Box (
                            modifier = Modifier
                                .background(Color.Black, RoundedCornerShape(4.dp))
                                .padding(10.dp)
                        ){
                            Text(text = "SEND/RECEIVE FILES FROM PC", color = Color.White)
                        }
                    }

                    IconButton(onClick = {  }) {
                        Text(text = "+", fontSize = 30.sp)
                    }
                }


                // Top alignment lines the two columns up at their tops whatever their heights.
                Row (
                    verticalAlignment = Alignment.Top
                ){
                    Column (
                        horizontalAlignment = Alignment.CenterHorizontally
                    ){
                        Button(onClick = {  }) {
                            Text(text = "SEND TO PC")
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Image(painter = painterResource(id = R.drawable.phone), contentDescription = "Ad")
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(text = "Both Device Need to be connected to same Wi-Fi", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }

                    Column  (
                        horizontalAlignment = Alignment.Start
                    ){
                        Text(text="SHARE FILE")
                        // Each keystroke writes to share, which recomposes the field with the new
                        // text; any text is accepted, including empty.
                        TextField(value = share, onValueChange = {share = it}, modifier = Modifier.fillMaxWidth(), label = { Text(text = "Share Code")})
                        Text(text ="you can find this code in your phone screen as shown on the left side" )
                        // Fixed 100 dp gap between the code hint and RECEIVE; it does not adapt to
                        // screen height.
                        Spacer(modifier = Modifier.height(100.dp))
                        Button(onClick = {  }, modifier = Modifier.fillMaxWidth()) {
                            Text(text = "RECEIVE")
                        }
                    }
                }

            }
        }
    }

}
