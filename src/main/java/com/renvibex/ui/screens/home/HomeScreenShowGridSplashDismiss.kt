/*
 * Callback that hides the splash screen by setting showSplashScreen to false; calling it again
 * leaves the value false.
 */
package com.renvibex.ui.screens.home

import com.renvibex.AppViewModel

internal class HomeScreenShowGridSplashDismiss(
    private val appViewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        appViewModel.showSplashScreen.value = false
    }
}
