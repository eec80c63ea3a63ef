/*
 * Shows a navigation drawer around a grid of collection cards, with a menu row as the grid's first
 * item. CollectionsScreen gets a CollectionsViewModel bound to the given repository and measures
 * its own width to pick a wide or narrow layout. It passes that flag to both the drawer content
 * and the grid. Each card reports selection through onCollectionSelected and focus changes through
 * the grid's updateFocusIndex callback, while TopRow opens the shared DrawerState and moves focus
 * back to its menu button whenever the drawer is closed.
 */
package com.renvibex.ui.screens.collections

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvibex.AppViewModel
import com.renvibex.R
import com.renvibex.dto.CollectionOverview
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_COLLECTIONS
import com.renvibex.ui.components.AppDrawerContent
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.appLogo
import com.renvibex.ui.components.AppScaffold
import kotlinx.coroutines.launch

@Composable
fun CollectionsScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onAppDrawerSelected: (drawerPosition: Int) -> Unit,
    onCollectionSelected: (CollectionOverview) -> Unit
) {
    // The factory is remembered per mainRepository, so a new factory is built only when the
    // repository instance changes; viewModel still returns the instance already stored for this
    // owner if there is one.
    val viewModel: CollectionsViewModel =
        viewModel(factory = remember(mainRepository) {
            viewModelFactory {
                initializer { CollectionsViewModel(mainRepository) }
            }
        })

    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Starts false and is set only after the first layout pass, so the first frame always uses the
    // narrow layout.
    var isWideMode by remember { mutableStateOf(false) }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            AppDrawerContent(
                appViewModel = appViewModel,
                mainRepository = mainRepository,
                drawerState = drawerState,
                wide = isWideMode,
                currentPage = APP_DRAWER_DESTINATION_COLLECTIONS,
                onSelected = onAppDrawerSelected
            )
        },
    ) {
        AppScaffold { innerPadding ->
            val localDensity = LocalDensity.current
            // Width is converted from pixels to dp before the comparison, so the 720dp threshold
            // does not depend on screen density; for example, 1600 px at density 2.0 is 800dp,
            // which turns wide mode on.
            Box(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    isWideMode = with(localDensity) { coordinates.size.width.toDp() } >= 720.dp
                },
                contentAlignment = Alignment.TopStart
            ) {
                // firstItemIndex is 1 because the header row occupies grid position 0 and the
                // collection cards start after it.
                AppGrid(
                    isWideMode,
                    contentPadding = innerPadding,
                    firstItemIndex = 1
                ) { firstItemFocusRequester, updateFocusIndex ->
                    item(span = { GridItemSpan(this.maxLineSpan) }, key = Int.MAX_VALUE) {
                        // The header spans the full grid line and is keyed with Int.MAX_VALUE, so
                        // it cannot clash with the index keys 0 to n-1 given to the cards.
                        TopRow(appViewModel, drawerState)
                    }

                    // A null collections result shows an empty grid. Cards are keyed by position,
                    // and index + 1 is passed to updateFocusIndex to account for the header at
                    // position 0.
                    itemsIndexed(
                        items = viewModel.collections?.collections ?: emptyList(),
                        key = { index, _ -> index }) { index, collection ->
                        CollectionCard(
                            index, collection,
                            { onCollectionSelected(collection) },
                            firstItemFocusRequester,
                            { updateFocusIndex(index + 1, it) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TopRow(appViewModel: AppViewModel, drawerState: DrawerState) {
    // Measured against the header's own width rather than reusing the screen's flag, with the same
    // 720dp threshold.
    var isWide by remember { mutableStateOf(false) }
    val localDensity = LocalDensity.current

    Column(
        modifier = Modifier.onGloballyPositioned { coordinates ->
            isWide = with(localDensity) { coordinates.size.width.toDp() } >= 720.dp
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val scope = rememberCoroutineScope()
        val focusRequester = remember { FocusRequester() }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // drawerState.open is a suspend call, so it is launched in the composition's scope.
            // The key handler returns true for a left-arrow key-down, which consumes the event so
            // focus cannot move left of the menu button.
            AppIconButton(
                onClick = { scope.launch { drawerState.open() } },
                icon =  R.drawable.ic_menu,
                contentDescription = "Меню",
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onKeyEvent { it.key == Key.DirectionLeft && it.type == KeyEventType.KeyDown }
            )
            // Keyed on isClosed, so it runs at first composition, since the drawer starts closed,
            // and again each time the drawer becomes closed, returning focus to the menu button.
            LaunchedEffect(drawerState.isClosed) {
                if(drawerState.isClosed)
                    focusRequester.requestFocus()
            }
            // The logo appears only in the narrow layout, and the weighted Spacer then fills the
            // rest of the row's width.
            if (!isWide) {
                val userDto = appViewModel.userDto.collectAsState().value
                Image(
                    painter = painterResource(id = appLogo(userDto)),
                    contentDescription = "MDB",
                    modifier = Modifier
                        .width(64.dp)
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
