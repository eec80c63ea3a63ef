/*
 * Gets the shared repository from the App, then creates or reuses an AppViewModel scoped to the
 * activity and hands both to AppNavigation.
 */
package com.renvibex

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.ui.AppNavigation

class MainActivityViewModelContent(
   private val mainActivity: MainActivity
) {
    @Composable
    operator fun invoke() {
        val mainRepository = (mainActivity.application as App).mainRepository

        // The factory lambda runs only when no AppViewModel exists yet for this owner, and it gets
        // the application context, not the activity.
        val appViewModel: AppViewModel = viewModel {
            AppViewModel(
                context = mainActivity.applicationContext,
                mainRepository = mainRepository
            )
        }

        AppNavigation(
            repository = mainRepository,
            model = appViewModel
        )
    }
}
