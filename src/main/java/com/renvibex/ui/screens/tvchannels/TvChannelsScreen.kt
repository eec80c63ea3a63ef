/*
 * Builds the TV channels screen: a modal navigation drawer around a scaffold whose header holds a
 * menu button, category tabs and filter and search buttons, with the channel list and dialogs
 * drawn by TvChannelsScreenContent. TvChannelsScreen creates the view model, preferences, drawer
 * state, three shared focus requesters and a saveable dialog id, and passes them down. TopRow
 * writes DIALOG_SEARCH or DIALOG_FILTER into that shared dialog id, while tabs store their index
 * in the view model and then call refreshTab. The channel list is a derived state, recomputed when
 * any snapshot state it reads changes. getPlayerPlaylist and isExternalPlayerNeeded are plain
 * helpers for playback.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.dto.PlayerPlaylistItem
import com.renvibex.dto.TvChannel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_TV_CHANNELS
import com.renvibex.ui.components.AppDrawerContent
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTab
import com.renvibex.ui.components.AppTabRow
import com.renvibex.ui.components.appLogo
import kotlinx.coroutines.launch

@Composable
fun TvChannelsScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onAppDrawerSelected: (groupId: Int) -> Unit,
    onPlay: (List<PlayerPlaylistItem>, Int) -> Unit,
) {
    val context = LocalContext.current
    // Built from the application context, not the activity, and remembered so recompositions reuse
    // one instance instead of creating a new one each time.
    val preferences = remember {
        Preferences(context.applicationContext)
    }

    // The factory lambda only runs when the current ViewModelStoreOwner has no TvChannelsViewModel
    // yet, so an existing view model keeps the repository and preferences it was first built with.
    val viewModel = viewModel<TvChannelsViewModel> {
        TvChannelsViewModel(mainRepository, preferences)
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // Shared with the drawer and the content. TopRow keeps its own separate wide-mode flag,
    // computed from its own measured width.
    val isWideMode = remember { mutableStateOf(false) }

    // Channels matching the search, split into pinned and the rest
    val channels = remember {
        derivedStateOf {
            val search = viewModel.search.value
            val allChannels = viewModel.currentTvChannelsList

            // Case-insensitive substring match. An empty search keeps every channel, because any
            // string contains the empty string.
            val filteredChannels = allChannels.filter {
                it.name.lowercase().contains(search.lowercase())
            }

            // The first list holds pinned channels and the second holds the rest. Each keeps the
            // order of currentTvChannelsList.
            return@derivedStateOf filteredChannels.partition { viewModel.pinnedChannels.contains(it.id) }
        }
    }

    // Shared with TopRow, which uses index 0 for the first header tab, index 1 for the search
    // button and index 2 for the filter button.
    val dialogActivatorsFocusRequesters =
        remember {
            List(3) {
                FocusRequester()
            }
        }

    // Saveable, so an open dialog survives configuration changes. DIALOG_DISABLED means no dialog
    // is shown.
    val showDialogId = rememberSaveable {
        mutableIntStateOf(
            DIALOG_DISABLED,
        )
    }

    ModalNavigationDrawer(
        drawerContent = {
            AppDrawerContent(
                appViewModel,
                mainRepository,
                drawerState,
                isWideMode.value,
                APP_DRAWER_DESTINATION_TV_CHANNELS,
                onAppDrawerSelected,
            )
        },
        drawerState = drawerState,
        content = {
            AppScaffold {
                // The header, the channel grid (pinned first) and the search or filter dialog.
                TvChannelsScreenContent(
                    viewModel,
                    showDialogId,
                    dialogActivatorsFocusRequesters,
                    isWideMode,
                    appViewModel,
                    drawerState,
                    context,
                    preferences,
                    onPlay,
                    channels,
                )(it)
            }
        },
    )
}

@Composable
fun TopRow(
    appViewModel: AppViewModel,
    viewModel: TvChannelsViewModel,
    drawerState: DrawerState,
    showDialogId: MutableIntState,
    dialogActivatorsFocusRequesters: List<FocusRequester>,
) {
    val isWideMode = remember {
        mutableStateOf(
            false,
        )
    }
    val currentDensity = LocalDensity.current

    Column(
        modifier = Modifier.onGloballyPositioned { layoutCoordinates ->
            isWideMode.value = with(currentDensity) { layoutCoordinates.size.width.toDp() } >= 720.dp
        },
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        val coroutineScope = rememberCoroutineScope()

        val setFocusRequester = remember { FocusRequester() }

        // Keyed remember keeps one lambda across recompositions. The trailing Unit makes its type
        // () -> Unit rather than returning the launched Job.
        val opendrawer = remember(coroutineScope, drawerState) {
            {
                coroutineScope.launch { drawerState.open() }
                Unit
            }
        }

        // Only sets the shared dialog id. The dialog itself is shown by whatever reads
        // showDialogId.
        val onSearch = remember(showDialogId) {
            {
                showDialogId.intValue = DIALOG_SEARCH
                Unit
            }
        }

        val onFilter = remember(showDialogId) {
            {
                showDialogId.intValue = DIALOG_FILTER
                Unit
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIconButton(
                opendrawer,
                R.drawable.ic_menu,
                "Меню",
                modifier = Modifier
                    .focusRequester(setFocusRequester)
                    .onKeyEvent { false }
            )

            // The effect restarts whenever isClosed flips, so closing the drawer moves focus back
            // to the menu button. It also fires on the first composition, because the drawer
            // starts closed.
            LaunchedEffect(drawerState.isClosed) {
                if (drawerState.isClosed) {
                    setFocusRequester.requestFocus()
                }
            }

            // In wide mode the tabs sit inline between the buttons, in a centered, horizontally
            // scrollable row. In narrow mode the logo and a spacer take that place, and the tabs
            // move into an AppTabRow below.
            if (isWideMode.value) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        HeaderTabs(
                            viewModel,
                            dialogActivatorsFocusRequesters[0],
                        ) { onFilter() }
                    }
                }
            } else {
                Image(
                    painterResource(id = appLogo(appViewModel.userDto.collectAsState().value)),
                    "MDB",
                    modifier = Modifier.width(64.dp),
                )
                Spacer(Modifier.weight(1f))
            }

            // The filter button comes before the search button on screen, but it uses requester
            // index 2 while search uses index 1.
            AppIconButton(
                onFilter,
                R.drawable.ic_filter,
                "Фильтр",
                modifier = Modifier.focusRequester(dialogActivatorsFocusRequesters[2]),
            )
            AppIconButton(
                onSearch,
                R.drawable.ic_search,
                "Поиск",
                modifier = Modifier.focusRequester(dialogActivatorsFocusRequesters[1]),
            )
        }

        if (!isWideMode.value) {
            Spacer(modifier = Modifier.height(8.dp))

            // Receives the selected index so the tab row can mark the selected tab. HeaderTabs
            // reads the same index for each tab.
            AppTabRow(viewModel.selectedTabIndex.intValue) {
                HeaderTabs(
                    viewModel,
                    dialogActivatorsFocusRequesters[0],
                ) { onFilter() }
            }
        }
    }
}

/**
 * Draws nothing while the search text is non-empty, so the tabs disappear during a search.
 */
@Composable
fun HeaderTabs(
    viewModel: TvChannelsViewModel,
    focusRequester: FocusRequester,
    showFilter: () -> Unit,
) {
    val search = viewModel.search.value

    if (search.isEmpty()) {
        val categories = viewModel.categories

        // With no visible categories, a single unselected tab is shown that opens the filter. Its
        // text differs depending on whether allCategories is still empty or has entries that are
        // all absent from categories.
        if (categories.isEmpty()) {
            AppTab(
                selected = false,
                onClick = showFilter,
                modifier = Modifier.focusRequester(focusRequester),
                text = if (viewModel.allCategories.isEmpty()) {
                    "Загрузка…"
                } else {
                    "Все категории скрыты :D"
                },
            )
        } else {
            // Only the first tab gets the shared focus requester. A click stores the new index
            // first and then calls refreshTab.
            categories.forEachIndexed { index, category ->
                AppTab(
                    selected = viewModel.selectedTabIndex.intValue == index,
                    onClick = {
                        viewModel.selectedTabIndex.intValue = index
                        viewModel.refreshTab()
                    },
                    modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                    text = category.name,
                )
            }
        }
    }
}

/**
 * Wraps each channel, in input order, into a playlist item and returns the items with a start
 * index. For example, ids [5, 7, 9] with selectedId 7 give startIndex 1. When no id matches, the
 * start index stays 0.
 */
fun getPlayerPlaylist(
    tvChannels: List<TvChannel>,
    categoryId: Int,
    selectedId: Int,
): Pair<List<PlayerPlaylistItem.PlayerPlaylistTvChannelItem>, Int> {
    var startIndex = 0

    // Every item carries the same categoryId, the selected tab's category id.
    val playlistItems = ArrayList<PlayerPlaylistItem.PlayerPlaylistTvChannelItem>(
        tvChannels.size,
    )

    tvChannels.forEachIndexed { index, channel ->
        if (startIndex == 0 && channel.id == selectedId) {
            startIndex = index
        }

        playlistItems.add(
            PlayerPlaylistItem.PlayerPlaylistTvChannelItem(
                categoryId,
                channel,
            ),
        )
    }

    return playlistItems to startIndex
}

/**
 * The checks run in order of precedence. externalTvPlayerForAll wins outright. Otherwise, with
 * externalTvPlayerWhenNeeded off, the result is false. With it on, the channel's own
 * isExternalPlayerNeeded flag decides. For example, forAll false, whenNeeded true and a channel
 * flag of true gives true.
 */
fun isExternalPlayerNeeded(preferences: Preferences, channel: TvChannel): Boolean {
    return if (preferences.externalTvPlayerForAll) {
        true
    } else if (!preferences.externalTvPlayerWhenNeeded) {
        false
    } else if (channel.isExternalPlayerNeeded) {
        true
    } else {
        false
    }
}
