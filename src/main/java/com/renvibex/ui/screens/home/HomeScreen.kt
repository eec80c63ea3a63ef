/*
 * Builds the home screen of a movie catalog: a modal navigation drawer around a scaffold, a dialog
 * layer, and a splash overlay that fades out, plus error toasts, an update prompt and a one-time
 * re-login notice. HomeScreen creates the HomeViewModel and owns the shared state: the wide-layout
 * flag, the open-dialog index and three focus requesters. It hands that state to
 * HomeScreenPaddingContent. ShowGrid lays out a lazy grid that starts with a header row and
 * optional filter banners and then lists the movies. It also asks the view model for the next page
 * as scrolling nears the end. The focus requesters are shared by position: index 0 is the first
 * category tab, 1 the search button and 2 the filter button, so TopRow and HeaderTabs must attach
 * them in that order.
 */
package com.renvibex.ui.screens.home

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.dto.MovieDto
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_MOVIES
import com.renvibex.ui.components.AppDrawerContent
import com.renvibex.ui.components.AppGrid
import com.renvibex.ui.components.AppIconButton
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTab
import com.renvibex.ui.components.AppTabRow
import com.renvibex.ui.components.UpdateDialog
import com.renvibex.ui.components.appLogo
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

@Composable
fun HomeScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onUpdateAccepted: (String) -> Unit,
    onAppDrawerSelected: (Int) -> Unit,
    onMovieSelected: (MovieDto) -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // The initializer lambda runs only when no HomeViewModel is already stored for this owner, so
    // later recompositions reuse the same instance. The application context is passed instead of
    // the activity context so the view model never references an activity that may be destroyed
    // while the view model lives on.
    val vm = viewModel<HomeViewModel> {
        HomeViewModel(appViewModel, mainRepository, context.applicationContext)
    }
    val preferences = remember { Preferences(context) }
    // Written only by the overlay's onGloballyPositioned below and read by the drawer content and
    // the scaffold content, so both switch layouts from the same screen-width measurement.
    val wide = remember { mutableStateOf(false) }
    val errors = vm.errors
    val updateCheckResult = vm.updateCheckResult

    val showSplashScreen = appViewModel.showSplashScreen
    // Positions are fixed by convention across this file: 0 is attached to the first category tab,
    // 1 to the search button and 2 to the filter button.
    val dialogActivatorsFocusRequesters =
        remember { listOf(FocusRequester(), FocusRequester(), FocusRequester()) }
    // Saved across configuration changes, so an open dialog survives rotation. DIALOG_DISABLED
    // means that no dialog is shown.
    val dialogIndex = rememberSaveable { mutableIntStateOf(DIALOG_DISABLED) }

    val isOnline = appViewModel.isOnline.collectAsState()

    Box {
        // The same drawer state reaches TopRow, whose menu button toggles it and takes focus back
        // whenever the drawer closes.
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        ModalNavigationDrawer(
            drawerContent = {
                AppDrawerContent(
                    appViewModel,
                    mainRepository,
                    drawerState,
                    wide.value,
                    APP_DRAWER_DESTINATION_MOVIES,
                    onAppDrawerSelected,
                )
            },
            drawerState = drawerState,
        ) {
            AppScaffold { paddings ->
                HomeScreenPaddingContent(
                    isWideMode = wide,
                    drawerState = drawerState,
                    appViewModel = appViewModel,
                    viewModel = vm,
                    onMovieSelected = onMovieSelected,
                    showDialogId = dialogIndex,
                    dialogActivatorsFocusRequesters = dialogActivatorsFocusRequesters,
                    preferences = preferences,
                    isOnline = isOnline,
                    onAppDrawerSelected = onAppDrawerSelected,
                )(paddings)
            }
        }
        // Children of a Box are stacked in call order, so the dialog layer is drawn above the
        // drawer and the splash overlay below is drawn above everything.
        ShowDialog(vm, dialogIndex, dialogActivatorsFocusRequesters)
        // When showSplashScreen turns false, the opacity runs from 1 to 0 over 1000 ms. It
        // animates back to 1 if the flag becomes true again.
        val alpha by animateFloatAsState(
            targetValue = if (showSplashScreen.value) 1f else 0f,
            animationSpec = tween(1000),
            label = "splashAnimation"
        )
        // The overlay stays in the layout at alpha 0, so it always fills the screen and its
        // measured width is the full screen width used for the wide flag.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha)
                .background(Color(0xFF19222D))
                .onGloballyPositioned {
                    // The pixel width is converted to dp before the comparison. For example, 1920
                    // px at density 2.0 is 960 dp, which gives wide mode. 1080 px at density 2.75
                    // is about 393 dp, which gives the narrow layout.
                    val width = with(density) { it.size.width.toDp() }
                    wide.value = width >= 720.dp
                }) {
            Image(
                painter = painterResource(R.drawable.ic_launcher_foreground),
                contentDescription = "",
                contentScale = ContentScale.FillHeight,
                modifier = Modifier
                    .align(Alignment.Center)
                    .height(512.dp)
            )
        }
    }

    // Показывается по одной ошибке за раз
    LaunchedEffect(errors.size) {
        // Removing the head of the list changes errors.size, which is this effect's key. If that
        // size is observable state, the effect relaunches and takes the next entry, so a backlog
        // of three errors is drained over three runs. An empty list simply ends the run.
        val error = errors.removeFirstOrNull() ?: return@LaunchedEffect
        Toast.makeText(
            context,
            error,
            Toast.LENGTH_SHORT
        ).show()
    }

    // The dialog appears only for a version strictly greater than the stored one. The first
    // callback opens the download URL only when the user accepted, but it always clears the result
    // so the dialog goes away. The second callback stores the version so the same update is not
    // offered again.
    updateCheckResult.value?.let { update ->
        if (update.version > preferences.lastCheckedUpdateVersion)
            UpdateDialog(
                update,
                {
                    if (it)
                        onUpdateAccepted(update.url)
                    updateCheckResult.value = null
                },
                {
                    preferences.lastCheckedUpdateVersion = update.version
                }
            )
    }

    // В режиме оффлайн заставка скрывается
    LaunchedEffect(isOnline.value) {
        // This only ever hides the splash; coming back online does not set showSplashScreen back
        // to true.
        if (!isOnline.value) {
            showSplashScreen.value = false
        }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time HomeScreen enters the composition. The key is
        // cleared before the toast, so the re-authorization notice appears on a single launch
        // only.
        val key = preferences.legacyUserKey
        if (!key.isNullOrBlank()) {
            preferences.legacyUserKey = null

            Toast.makeText(
                context,
                "Внимание: требуется реавторизация",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

/**
 * Header shown as the grid's first item: a menu button, category tabs, then filter and search
 * buttons. Its own wide flag is measured from this column's width rather than the screen's. When
 * wide, the tabs sit inline between the menu and the icons. When narrow, a logo and a spacer take
 * that slot and the tabs move to a second line.
 */
@Composable
private fun TopRow(
    model: AppViewModel,
    vm: HomeViewModel,
    drawerState: DrawerState,
    dialogIndex: MutableIntState,
    dialogActivatorsFocusRequesters: List<FocusRequester>,
    preferences: Preferences,
) {
    val wide = remember { mutableStateOf(false) }
    val density = LocalDensity.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .onGloballyPositioned {
                val width = with(density) { it.size.width.toDp() }
                wide.value = width >= 720.dp
            }
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Opening and closing the drawer are suspend calls, so they run in a scope that is
            // cancelled when this row leaves the composition.
            val coroutineScope = rememberCoroutineScope()
            val menuButtonFocusRequester = remember { FocusRequester() }

            AppIconButton(
                onClick = {
                    coroutineScope.launch {
                        if (drawerState.isOpen) drawerState.close()
                        else drawerState.open()
                    }
                },
                icon = R.drawable.ic_menu,
                contentDescription = "Меню",
                modifier = Modifier
                    .focusRequester(menuButtonFocusRequester)
                    .onKeyEvent { event ->
                        when (event.key) {
                            // Up is consumed so the D-pad cannot move focus off the menu button
                            // upward. Down, Right, Left and all other keys pass through.
                            Key.DirectionUp -> true
                            else -> false
                        }
                    }
            )

            // Because the key is isClosed, this also runs on first composition while the drawer
            // starts closed, so the menu button gets the initial focus.
            LaunchedEffect(drawerState.isClosed) {
                if (drawerState.isClosed) {
                    menuButtonFocusRequester.requestFocus()
                }
            }
            // Возврат фокуса на кнопку, открывшую диалог
            LaunchedEffect(dialogIndex.intValue) {
                // Any other value, including DIALOG_DISABLED after a dialog closes, sends focus to
                // the menu button.
                when (dialogIndex.intValue) {
                    DIALOG_SEARCH -> dialogActivatorsFocusRequesters[1].requestFocus()
                    DIALOG_FILTER -> dialogActivatorsFocusRequesters[2].requestFocus()
                    else -> menuButtonFocusRequester.requestFocus()
                }
            }

            if (wide.value) {
                // weight(1f) gives the tabs all the remaining width, which pushes the filter and
                // search buttons to the right end.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    HeaderTabs(model, vm, dialogActivatorsFocusRequesters, wide.value, preferences)
                }
            } else {
                val userDto = model.userDto.collectAsState()
                Image(
                    painter = painterResource(appLogo(userDto.value)),
                    contentDescription = "MDB",
                    modifier = Modifier.width(64.dp)
                )
                // The weighted spacer fills the gap between the logo and the icons, keeping the
                // icons right-aligned in narrow mode.
                Spacer(Modifier.weight(1f))
            }

            AppIconButton(
                onClick = { dialogIndex.intValue = DIALOG_FILTER },
                icon = R.drawable.ic_filter,
                contentDescription = "Фильтр",
                modifier = Modifier.focusRequester(dialogActivatorsFocusRequesters[2])
            )
            AppIconButton(
                onClick = { dialogIndex.intValue = DIALOG_SEARCH },
                icon = R.drawable.ic_search,
                contentDescription = "Поиск",
                modifier = Modifier.focusRequester(dialogActivatorsFocusRequesters[1])
            )
        }
        // In narrow mode the tabs are not in the row above, so they are placed on their own line
        // below it.
        if (!wide.value) {
            Spacer(Modifier.height(8.dp))
            HeaderTabs(model, vm, dialogActivatorsFocusRequesters, wide.value, preferences)
        }
    }
}

/**
 * Shows the category tabs. Categories flagged nsfw are kept only when the hideNSFW preference is
 * off and the current user is premium; otherwise they are filtered out. Each tab reports its
 * position in the displayed list to setCurrentTab and is drawn as selected when that position
 * equals selectedTabIndex. Wide mode uses a plain horizontally scrolling row, and narrow mode uses
 * AppTabRow.
 */
@Composable
fun HeaderTabs(
    appViewModel: AppViewModel,
    viewModel: HomeViewModel,
    dialogActivatorsFocusRequesters: List<FocusRequester>,
    wide: Boolean,
    preferences: Preferences
) {
    val userDto by appViewModel.userDto.collectAsState()
    val selectedTabIndex = viewModel.selectedTabIndex.collectAsState()
    // A property read through a `by` delegate cannot be smart-cast, so it is copied into a local
    // before the null check and the isPremium access.
    val userDtoNow = userDto
    val categories =
        if (!preferences.hideNSFW && userDtoNow != null && userDtoNow.isPremium) viewModel.categories
        else viewModel.categories.filter { !it.nsfw }

    if (wide) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.horizontalScroll(rememberScrollState())
        ) {
            categories.forEachIndexed { index, category ->
                AppTab(
                    selected = selectedTabIndex.value == index,
                    text = category.displayName,
                    onClick = { viewModel.setCurrentTab(index) },
                    modifier = if (index == 0) Modifier.focusRequester(dialogActivatorsFocusRequesters[0]) else Modifier
                )
            }
        }
    } else {
        AppTabRow(
            selectedTab = selectedTabIndex.value
        ) {
            categories.forEachIndexed { index, category ->
                AppTab(
                    selected = selectedTabIndex.value == index,
                    text = category.displayName,
                    onClick = { viewModel.setCurrentTab(index) },
                    modifier = if (index == 0) Modifier.focusRequester(dialogActivatorsFocusRequesters[0]) else Modifier
                )
            }
        }
    }
}

@Composable
internal fun ShowGrid(
    wide: Boolean,
    paddings: PaddingValues,
    drawerState: DrawerState,
    model: AppViewModel,
    vm: HomeViewModel,
    onMovieSelected: (MovieDto) -> Unit,
    dialogIndex: MutableIntState,
    dialogActivatorsFocusRequesters: List<FocusRequester>,
    preferences: Preferences,
) {
    val gridState = rememberLazyGridState()
    // derivedStateOf makes the effect key change only when the visible item list differs, not on
    // every layout pass.
    val visibleItemsInfo = remember {
        derivedStateOf { gridState.layoutInfo.visibleItemsInfo }
    }

    // Подгрузка следующей страницы при приближении к концу списка
    LaunchedEffect(visibleItemsInfo.value) {
        val visible = visibleItemsInfo.value
        val last = visible.lastOrNull() ?: return@LaunchedEffect

        // Indices here are grid positions, which include the header items. For example, with 40
        // movies and 12 visible items ending at index 30, 40 - 30 = 10 is less than 12, so the
        // next page is requested. If no items are visible, the effect returns early.
        if (vm.currentMoviesList.size - last.index < visible.size) {
            vm.requestNextPage()
        }
    }

    val filters = remember {
        // Collects one label per active filter. Rating, telesync and dubbing count as active only
        // when they differ from the saved preference values. For example, a minimum year of 1990
        // with no maximum and two checked genres gives "по году (1990), по жанрам (2 шт)".
        derivedStateOf {
            val result = ArrayList<String>()

            if (vm.minYear.value.isNotEmpty()) {
                if (vm.maxYear.value.isNotEmpty())
                    result.add("по году (${vm.minYear.value} – ${vm.maxYear.value})")
                else
                    result.add("по году (${vm.minYear.value})")
            }

            val countriesCount = vm.checkedCountries.value.count { it }
            if (countriesCount != 0)
                result.add("по странам ($countriesCount шт)")

            val genresCount = vm.checkedGenres.value.count { it }
            if (genresCount != 0)
                result.add("по жанрам ($genresCount шт)")

            if (vm.minRating.value != vm.preferences.minRatingString)
                result.add("по рейтингу (${vm.minRating.value})")

            if (vm.hideTelesync.value != vm.preferences.hideTelesync)
                result.add("не отображать TS")

            if (vm.hideFunDubbing.value != vm.preferences.hideFunDubbing)
                result.add("оригинальная озвука")

            result
        }
    }

    // Число заголовочных элементов перед списком фильмов
    var offset = 1
    // With a search string and at least one filter, offset is 3, so the first movie is at grid
    // index 3. AppGrid and each item receive this number as the first movie index.
    if (vm.search.value.isNotEmpty()) {
        offset++
    }
    if (filters.value.isNotEmpty()) {
        offset++
    }

    AppGrid(
        state = gridState,
        contentPadding = paddings,
        compact = wide,
        firstItemIndex = offset
    ) { firstItemFocusRequester, updateFocusIndex ->
        item(
            key = Int.MAX_VALUE,
            span = { GridItemSpan(this.maxLineSpan) }
        ) {
            TopRow(model, vm, drawerState, dialogIndex, dialogActivatorsFocusRequesters, preferences)
        }

        // Header items use keys counting down from Int.MAX_VALUE, while movies are keyed by list
        // index from 0. The two key ranges never meet, and each banner keeps its key when the
        // other banner appears or disappears.
        if (vm.search.value.isNotEmpty()) {
            item(
                key = Int.MAX_VALUE - 1,
                span = { GridItemSpan(this.maxLineSpan) }
            ) {
                ViewFilterValue(vm.search.value) {
                    // The search text is emptied before refreshAllTabs is called, so the refresh
                    // runs with no search term.
                    vm.search.value = ""
                    vm.refreshAllTabs()
                }
            }
        }

        if (filters.value.isNotEmpty()) {
            item(
                key = Int.MAX_VALUE - 2,
                span = { GridItemSpan(this.maxLineSpan) }
            ) {
                ViewFilterValue(filters.value.joinToString(", ")) {
                    vm.clearFilter()
                }
            }
        }

        val currentMoviesList = vm.currentMoviesList
        // Movies are keyed by position, so an item's remembered state stays with its slot rather
        // than with a particular movie. The offset is wrapped in a new IntRef on every
        // composition.
        itemsIndexed(currentMoviesList, key = { i, _ -> i }) { i, m ->
            ShowGridItemContent(
                items = currentMoviesList,
                index = i,
                onMovieSelected = onMovieSelected,
                firstItemFocusRequester = firstItemFocusRequester,
                appViewModel = model,
                updateFocusIndex = updateFocusIndex,
                firstItemIndex = Ref.IntRef().apply { element = offset },
            )
        }
    }
}

/**
 * Full-width banner showing a "Фильтр" label, the given summary text, and a small card that calls
 * onClearFilter when clicked. The card draws a 2 dp border while it or a child has focus, so the
 * focused clear button stays visible during D-pad navigation.
 */
@Composable
private fun ViewFilterValue(
    title: String,
    onClearFilter: () -> Unit
) {
    val isFocused = rememberSaveable { mutableStateOf(false) }
    val shape = MaterialTheme.shapes.medium

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            Text(
                text = "Фильтр",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
            )
        }

        Card(
            modifier = Modifier
                .size(32.dp)
                .onFocusChanged { isFocused.value = it.hasFocus },
            onClick = onClearFilter,
            shape = MaterialTheme.shapes.small,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondary,
                contentColor = MaterialTheme.colorScheme.onSecondary
            ),
            border = if (isFocused.value) BorderStroke(2.dp, color = MaterialTheme.colorScheme.onSecondary) else null
        ) { ClearIcon() }
    }
}
