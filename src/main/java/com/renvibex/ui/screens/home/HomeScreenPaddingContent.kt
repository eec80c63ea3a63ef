/*
 * On each call with the scaffold padding, chooses between the movie grid and an offline panel,
 * with isOnline as the switch. The grid gets the current isWideMode value and the shared dialog
 * id, focus requesters and preferences as given. The offline panel only reports a drawer
 * destination through onAppDrawerSelected. Both switches are Compose State objects read inside
 * invoke, so a change to either one triggers recomposition and a fresh choice.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.MovieDto
import com.renvibex.ui.components.APP_DRAWER_DESTINATION_DOWNLOADS
import com.renvibex.ui.components.AppWideButton

// Содержимое главного экрана: сетка фильмов или заглушка без сети
internal class HomeScreenPaddingContent(
    private val drawerState: DrawerState,
    private val appViewModel: AppViewModel,
    private val viewModel: HomeViewModel,
    private val onMovieSelected: (MovieDto) -> Unit,
    private val showDialogId: MutableIntState,
    private val dialogActivatorsFocusRequesters: List<FocusRequester>,
    private val preferences: Preferences,
    private val isOnline: State<Boolean>,
    private val isWideMode: MutableState<Boolean>,
    private val onAppDrawerSelected: (Int) -> Unit
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Reading isOnline.value here subscribes this composition to it, so when the value turns
        // back to true the grid replaces the panel.
        if (isOnline.value) {
            ShowGrid(
                isWideMode.value,
                paddingValues,
                drawerState,
                appViewModel,
                viewModel,
                onMovieSelected,
                showDialogId,
                dialogActivatorsFocusRequesters,
                preferences,
            )
        } else {
            // Padding is applied before fillMaxSize so the panel keeps clear of the scaffold bars.
            // spacedBy with CenterVertically puts 16 dp between the text and the button and
            // centres the pair.
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Вы оффлайн!")
                // Tapping the button passes the downloads destination to the drawer handler; this
                // path does not touch the grid's view models.
                AppWideButton(
                    onClick = { onAppDrawerSelected(APP_DRAWER_DESTINATION_DOWNLOADS) },
                ) {
                    OpenLoadingText()
                }
            }
        }
    }
}
