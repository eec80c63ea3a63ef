/*
 * Draws the player's overlay controls on top of the playback area. Controls turns the insets into
 * start, end, top and bottom Dp values and splits the width between the main controls and, when
 * showExtraControls is true, a translucent side panel. MainControls stacks the centred play/pause
 * button with optional previous and next buttons, a top bar with the media name and torrent
 * counts, and a bottom bar holding VideoControls. Name and rewind visibility come from MediaKind
 * flows and previous/next availability from the view model. Clicks go back to PlayerFormat or the
 * view model.
 */
package com.renvibex.ui.screens.player2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvibex.R
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.screens.player2.ControlsData
import com.renvibex.ui.screens.player2.Player2ViewModel
import com.renvibex.ui.screens.player2.mediaKind.MediaKind
import com.renvibex.ui.screens.player2.playerFormat.PlayerFormat
import com.renvibex.ui.theme.fontMedium

/**
 * Recomposes whenever showExtraControls changes, because its value is read here to choose both the
 * layout and the end padding passed down.
 */
@Composable
fun Controls(
    controls: ControlsData,
    showExtraControls: State<Boolean>,
    viewModel: Player2ViewModel,

    mediaKind: MediaKind,
    playerFormat: PlayerFormat,

    paddingValues: PaddingValues,
    screenHeightPx: Int,
    torrentStatus: MutableState<Pair<IntArray, BooleanArray>?>
) {
    // Start and end are resolved against the layout direction, so in a right-to-left layout
    // paddingStart is the right inset.
    val layoutDirection = LocalLayoutDirection.current
    val paddingStart = paddingValues.calculateStartPadding(layoutDirection)
    val paddingEnd = paddingValues.calculateEndPadding(layoutDirection)
    val paddingTop = paddingValues.calculateTopPadding()
    val paddingBottom = paddingValues.calculateBottomPadding()

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With the side panel shown, the row splits 3:2, so a 1000 px row gives 600 px here and
        // 400 px to the panel. Without the panel, this box is the only weighted child and takes
        // the row's full width.
        Box(
            modifier = Modifier
                .weight(3f)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            MainControls(
                controls,
                viewModel,
                mediaKind,
                playerFormat,
                paddingStart,
                // The extra panel takes the end inset when it is shown
                if (showExtraControls.value) 8.dp else paddingEnd,
                paddingTop,
                paddingBottom,
                torrentStatus
            )
        }

        if (showExtraControls.value) {
            // The panel sits at the end edge, so it applies the real end inset while its start
            // gets a fixed 8 dp.
            Box(
                modifier = Modifier
                    .weight(2f)
                    .background(Color(0x80000000))
                    .fillMaxHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "screenHeightPx: $screenHeightPx",
                    modifier = Modifier
                        .padding(
                            PaddingValues(
                                start = 8.dp,
                                top = paddingTop,
                                end = paddingEnd,
                                bottom = paddingBottom
                            )
                        )
                        .fillMaxSize()
                )
            }
        }
    }
}

/**
 * Every overlay child is placed in one full-size Box. Each child picks its own alignment: centre
 * for the buttons, top for the info bar and bottom for the rewind bar.
 */
@Composable
private fun MainControls(
    controls: ControlsData,
    viewModel: Player2ViewModel,

    mediaKind: MediaKind,
    playerFormat: PlayerFormat,

    paddingStart: Dp,
    paddingEnd: Dp,
    paddingTop: Dp,
    paddingBottom: Dp,

    torrentStatus: MutableState<Pair<IntArray, BooleanArray>?>
) {
    // Until the flows emit, the initial values apply: null hides the name and false hides the
    // rewind bar.
    val mediaName = mediaKind.flowName().collectAsState(null)
    val showRewindControls = mediaKind.flowShowRewindControls().collectAsState(false)
    val hasPreviousAndNext = viewModel.hasPreviousAndNext.collectAsState()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The icon and content description follow isPaused, and the click handler below checks the
        // same flag to choose play or pause.
        val (icon, description) = if (controls.isPaused) {
            R.drawable.ic_play to "Продолжить"
        } else {
            R.drawable.ic_pause to "Поставить на паузу"
        }
        val buttonModifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color(0x80000000))

        // remember keeps one FocusRequester across recompositions so the effect below always
        // targets the same button.
        val focusRequester = remember { FocusRequester() }
        AppIconButton(
            onClick = {
                if (controls.isPaused) {
                    playerFormat.play()
                } else {
                    playerFormat.pause()
                }
            },
            icon = icon,
            contentDescription = description,
            modifier = buttonModifier.focusRequester(focusRequester).size(64.dp),
            iconSize = 48.dp
        )
        // Keyed on Unit, so focus is requested only once, after the first composition attaches the
        // focusRequester modifier. Calling it directly in composition would run before the
        // modifier is attached.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }

        // The first flag of the pair controls the previous button and the second controls the next
        // button.
        if (hasPreviousAndNext.value.first) {
            // The 144 dp end padding is part of the centred layout box, so the visible button's
            // centre ends up 72 dp left of the play button's centre. The next button mirrors this
            // to the right.
            AppIconButton(
                onClick = { viewModel.playPrevious() },
                icon = R.drawable.ic_play_previous,
                contentDescription = "Предыдущий эпизод",
                modifier = Modifier
                    .padding(end = 144.dp)
                    .then(buttonModifier),
                iconSize = 32.dp
            )
        }

        if (hasPreviousAndNext.value.second) {
            AppIconButton(
                onClick = { viewModel.playNext() },
                icon = R.drawable.ic_play_next,
                contentDescription = "Следующий эпизод",
                modifier = Modifier
                    .padding(start = 144.dp)
                    .then(buttonModifier),
                iconSize = 32.dp
            )
        }

        // Reading each State into a local val makes one snapshot for this pass and lets the null
        // checks smart-cast, which State.value itself does not allow.
        val mediaName = mediaName.value
        val torrentStatus = torrentStatus.value
        if (mediaName != null || torrentStatus != null) {
            // The top bar uses the real top inset and only 8 dp below, while the rewind bar does
            // the reverse at the bottom.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .background(Color(0x80000000))
                    .padding(start = paddingStart, top = paddingTop, end = paddingEnd, bottom = 8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name has weight 1f, so it takes the space the counts leave and is cut with
                // an ellipsis when too long.
                if (mediaName != null) {
                    Text(
                        text = mediaName,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = fontMedium,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }

                if (torrentStatus != null) {
                    // The text reads indices 0 to 3, so the IntArray must hold at least four
                    // values or this throws an index error.
                    val pieces = torrentStatus.first
                    Text(
                        text = "Пдк: ${pieces[0]} С: ${pieces[1]} П: ${pieces[2]} Р: ${pieces[3]}",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = fontMedium,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }

        if (showRewindControls.value) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .background(Color(0x80000000))
                    .padding(start = paddingStart, top = 8.dp, end = paddingEnd, bottom = paddingBottom)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The seek position is passed through to PlayerFormat.setCurrentTime. The boolean
                // VideoControls reports goes to toggleControlsHiding under the
                // CONTROLS_LOCK_CHANGING_CURRENT_TIME key.
                VideoControls(
                    controls,
                    playerFormat::setCurrentTime,
                    { viewModel.toggleControlsHiding(Player2ViewModel.CONTROLS_LOCK_CHANGING_CURRENT_TIME, it) }
                )
            }
        }
    }
}
