/*
 * Builds the navigation drawer sheet: a logo picked from the current user data, five main
 * destinations, a divider, then an About entry, with every row drawn by the private item
 * composable. All row clicks go through one shared handler. It forwards the destination to the
 * caller, except that choosing subscriptions with no stored user key opens a login suggestion
 * dialog instead. The drawer is closed in both cases. When the drawer opens, focus moves to the
 * first row, and rows swallow left and right key presses.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.ui.components.SuggestLoginDialog
import com.renvibex.ui.components.appLogo

import kotlinx.coroutines.launch

@Composable
fun AppDrawerContent(
    appViewModel: AppViewModel,
    drawerState: DrawerState,
    showSuggest: Boolean,
    onSelected: (target: Int) -> Unit,
) {

    // Remembered across recompositions; set by the click handler when subscriptions is chosen
    // without a user key, and cleared by the dialog callback.
    val showLoginDialog = remember { mutableStateOf(false) }

    val backgroundColor = MaterialTheme.colorScheme.background
    val contentColor = MaterialTheme.colorScheme.onBackground

    ModalDrawerSheet(
        drawerState = drawerState,
        drawerContainerColor = backgroundColor,
        drawerContentColor = contentColor,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // collectAsState makes the sheet recompose whenever the user data flow emits, so the
            // logo follows the current user.
            val userdata = appViewModel.userDto.collectAsState().value
            Box(modifier = Modifier.aspectRatio(16f/9)) {
                Image(
                    painter = painterResource(id = appLogo(userdata)),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f))
            val firstItemFocusRequester = remember { FocusRequester() }
            val scope = rememberCoroutineScope()
            val context = LocalContext.current.applicationContext

            // Preferences is read at click time, not at composition, so the current stored key is
            // checked on each click. Any target other than subscriptions passes straight through.
            // Subscriptions passes only with a non-null, non-empty key; otherwise the dialog flag
            // is raised. close() is a suspend call, so it is launched in the remembered scope, and
            // it runs for every click whichever branch was taken.
            val onItemSelected: (target: Int) -> Unit = { target ->
                val userKey = Preferences(context = context).userKey
                if (target != APP_DRAWER_DESTINATION_SUBSCRIPTIONS || !userKey.isNullOrEmpty()) onSelected(target)
                else showLoginDialog.value = true
                scope.launch {
                    drawerState.close()
                }
            }
            // List order is display order; only index 0 (history) gets the focus requester, so it
            // is the row focused when the drawer opens.
            listOf(
                MenuItem.MenuHistory to APP_DRAWER_DESTINATION_HISTORY,
                MenuItem.MenuSubscriptions to APP_DRAWER_DESTINATION_SUBSCRIPTIONS,
                MenuItem.MenuFavorites to APP_DRAWER_DESTINATION_FAVORITES,
                MenuItem.MenuDownloads to APP_DRAWER_DESTINATION_DOWNLOADS,
                MenuItem.MenuProfile to APP_DRAWER_DESTINATION_PROFILE,
            ).forEachIndexed { index, pair ->
                AppDrawerItem(
                    modifier = if (0 == index)
                        Modifier.focusRequester(firstItemFocusRequester)
                    else Modifier,
                    menuItem = pair.first,
                    target = pair.second,
                    onSelected = onItemSelected
                )
            }

            // Keyed on isOpen, so the effect restarts on each open or close change and requests
            // focus only when the new value is open. It runs after composition, by which time the
            // first row's focusRequester modifier is attached.
            LaunchedEffect(drawerState.isOpen) {
                if (drawerState.isOpen) {
                    // запрашиваем фокус только когда меню открыто
                    firstItemFocusRequester.requestFocus()
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f))
            // Placed outside the indexed list, below the second divider, so it never receives the
            // initial focus but shares the same click handler.
            AppDrawerItem(
                menuItem = MenuItem.MenuAbout,
                target = APP_DRAWER_DESTINATION_ABOUT,
                onSelected = onItemSelected
            )
        }
    }

    // The callback's flag decides the follow-up: the dialog is always dismissed, and only true
    // routes the caller to the profile destination.
    if (showLoginDialog.value) {
        SuggestLoginDialog(showSuggest,"подписки") { start ->
            showLoginDialog.value = false
            if (start) onSelected(APP_DRAWER_DESTINATION_PROFILE)
        }
    }

}

/**
 * One drawer row. Because selected is always false, only the unselected colours below are ever
 * shown.
 */
@Composable
private fun AppDrawerItem(
    modifier: Modifier = Modifier,
    menuItem: MenuItem,
    target: Int,
    onSelected: (target: Int) -> Unit
) {
    val shape = MaterialTheme.shapes.large
    val colors = NavigationDrawerItemDefaults.colors(
        selectedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
        unselectedContainerColor = MaterialTheme.colorScheme.background,
        selectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unselectedIconColor = MaterialTheme.colorScheme.onBackground,
        selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
        unselectedTextColor = MaterialTheme.colorScheme.onBackground
    )
    // The caller's modifier comes first in the chain, so the first row's focus requester is
    // attached ahead of the padding and key handling.
    NavigationDrawerItem(
        modifier = modifier
            .padding(horizontal = 12.dp)
            .onKeyEvent {
                // left/right presses are consumed so focus stays in the drawer
                when (it.key) {
                    // Returning true marks the event as consumed; any other key returns false and
                    // falls through to default handling such as up/down moves and clicks.
                    Key.DirectionLeft -> true
                    Key.DirectionRight -> true
                    else -> false
                }
            },
        label = { Text(menuItem.label, style = MaterialTheme.typography.bodyLarge) },
        icon = { Icon(painter = painterResource(id = menuItem.icon), contentDescription = null) },
        selected = false,
        onClick = { onSelected(target) },
        shape = shape,
        colors = colors
    )
}
