/*
 * Shows the files picked for sending once they have loaded. The caller owns all four constructor
 * values: the loader writes progress, progressAnimation follows it, and the info button uses the
 * scope and scaffold state to open the sheet. invoke reads progress to choose between a progress
 * bar and the grid. The grid reads appData.fileDataList directly, so that list must be filled
 * before progress reaches 1. Each tile gets its picture from getIcon, which maps a FileType to a
 * drawable id, and its caption from the file name.
 */
package `in`.evvitor.leapshare.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import `in`.evvitor.leapshare.FileType
import `in`.evvitor.leapshare.R
import `in`.evvitor.leapshare.appData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Send-screen view of the selected files. It shows a progress bar while loading, then a
 * four-column grid with an info button over it. The progress and animation states are only read
 * here.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SelectedFilesGridContent(
    private val progress: MutableFloatState,
    private val progressAnimation: State<Float>,
    private val bottomSheetScope: CoroutineScope,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
) {
    /**
     * progress.floatValue is read while composing, so every write to it by the loader recomposes
     * this content. That is how the bar gives way to the grid without any callback between them.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues){
        // fillMaxSize gives the column a bounded height, which the weight(1F) on the Box below
        // needs to hand out the remaining space.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The branches are tried in order. Any value below 1, including 0 or a negative, keeps
            // the bar; 1 or more shows the grid.
            when {
                // The switch checks the raw progress, while the bar draws the animated value. The
                // grid therefore replaces the bar as soon as progress reaches 1, even if the
                // animation has not caught up.
                progress.floatValue < 1F -> {
                    // In lambda form the animated value is read when the bar draws, so each
                    // animation frame redraws only the bar and does not recompose the column. For
                    // example, a value of 0.25 fills a quarter of its width.
                    LinearProgressIndicator(
                        progress = { progressAnimation.value },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                else -> {
                    // weight(1F) makes the box take the column's remaining height. The grid can
                    // scroll inside it, and the button aligned BottomEnd sits at the bottom of
                    // that area.
                    Box(
                        modifier = Modifier
                            .weight(1.0F)
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Fixed(4) keeps four tiles per row on any width. Each tile is the row
                        // width minus three 2dp gaps, divided by four.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(4),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // The list comes from shared appData rather than a parameter, so the
                            // grid shows whatever that list holds when this content is built.
                            val fileDataList = appData.fileDataList
                            // One tile per list entry, in list order; an empty list leaves an
                            // empty grid with only the info button over it. With no key given,
                            // tiles are identified by position, so reordering the list rebinds
                            // tiles by index. Only fileData.type (through getIcon) and
                            // fileData.name are shown.
                            items(fileDataList) { fileData ->
                                val fileIcon = getIcon(
                                    fileType = fileData.type
                                )
                                // The fixed 140dp height keeps every tile the same size, whatever
                                // the name length.
                                Card(
                                    colors = CardDefaults.cardColors(
                                        MaterialTheme.colorScheme.primaryContainer.copy(0.3F)
                                    ),
                                    modifier = Modifier
                                        .height(140.dp),
                                    elevation = CardDefaults.cardElevation(hoveredElevation = 40.dp),
                                    shape = RoundedCornerShape(0.dp)
                                ) {
                                    // Center arrangement places the icon row and the name as one
                                    // block in the middle of the 140dp card.
                                    Column(
                                        modifier = Modifier
                                            .fillMaxSize(),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // weight(1F) gives the icon row whatever height the name
                                        // text leaves. A two-line name shrinks the space around
                                        // the 80dp icon rather than stretching the card.
                                        Row(
                                            modifier = Modifier
                                                .weight(1.0F)
                                                .fillMaxWidth(),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // The tint recolours the drawable with the theme's
                                            // primary colour, so the same resource follows both
                                            // the light and dark schemes.
                                            Icon(
                                                modifier = Modifier
                                                    .size(80.dp),
                                                painter = painterResource(id = fileIcon),
                                                contentDescription = "Item description",
                                                tint = MaterialTheme.colorScheme.primary
                                            )
                                        }
                                        // A long name wraps once and the rest is cut to "…", so
                                        // the caption never grows past two lines inside the fixed
                                        // tile height.
                                        Text(
                                            text = fileData.name,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 5.dp),
                                            color = MaterialTheme.colorScheme.primary,
                                            textAlign = TextAlign.Center,
                                            maxLines = 2,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                            }
                        }
                        // It is placed after the grid inside the Box so it draws on top of the
                        // tiles.
                        ExtendedFloatingActionButton(
                            text = { Text(text = "info") },
                            icon = {
                                Icon(Icons.Filled.Info, contentDescription = "")
                            },
                            onClick = {
                                bottomSheetScope.launch {
                                    // Started in bottomSheetScope so the click handler returns at
                                    // once and the sheet call runs as a coroutine of that scope.
                                    expandBottomSheet(
                                        scaffoldState = bottomSheetScaffoldState
                                    )
                                }
                            },
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(5.dp),
                            expanded = true
                        )
                    }
                }
            }
        }
    }
}

/** Drawable shown on a file's tile: the picker icons for images and videos, a file icon otherwise. */
private fun getIcon(fileType: FileType): Int = when (fileType) {
    // Only Image and Video get their own picker drawables. Every other FileType falls to the else
    // branch and shows the text-file icon.
    FileType.Image -> R.drawable.picker_icon_img
    FileType.Video -> R.drawable.picker_icon_video
    else -> R.drawable.file_icon_text
}
