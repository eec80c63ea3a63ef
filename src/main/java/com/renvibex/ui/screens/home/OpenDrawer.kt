/*
 * Opens the given navigation drawer, suspending until its open animation finishes.
 */
package com.renvibex.ui.screens.home

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
