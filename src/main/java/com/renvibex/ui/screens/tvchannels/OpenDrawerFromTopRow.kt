/*
 * Suspends until the drawer has opened, so it must run in a coroutine.
 */
package com.renvibex.ui.screens.tvchannels

import androidx.compose.material3.DrawerState

suspend fun openDrawerFromTopRow(drawerState: DrawerState) {
    drawerState.open()
}
