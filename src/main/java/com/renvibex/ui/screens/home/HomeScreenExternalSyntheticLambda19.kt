/*
 * Holds every argument of a grid call, plus the changed value, and replays them through
 * showGridRestart whenever it is invoked with a Composer and an Int. The fields are set once at
 * construction and never reassigned, so each replay uses the same captured values.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.MovieDto

// Перезапуск ShowGrid при рекомпозиции
class HomeScreenExternalSyntheticLambda19(
    val isWideMode: Boolean,
    val paddingValues: PaddingValues,
    val drawerState: DrawerState,
    val appViewModel: AppViewModel,
    val viewModel: HomeViewModel,
    val onMovieSelected: (MovieDto) -> Unit,
    val showDialogId: MutableIntState,
    val dialogActivatorsFocusRequesters: List<FocusRequester>,
    val preferences: Preferences,
    val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming Int, named force, goes last, after the stored changed value; the argument order
     * must match showGridRestart's parameter list.
     */
    override fun invoke(composer: Composer, force: Int) {
        showGridRestart(
            isWideMode,
            paddingValues,
            drawerState,
            appViewModel,
            viewModel,
            onMovieSelected,
            showDialogId,
            dialogActivatorsFocusRequesters,
            preferences,
            changed,
            composer,
            force,
        )
    }
}
