/*
 * Builds the navigation drawer: a scrolling sheet with a logo, a fixed list of menu entries tied
 * to destination ids, an optional premium link and an optional torrent-client switch, plus two
 * dialogs. Every menu click goes through onMenuItemSelect, which decides between showing the login
 * dialog, opening the FAQ link or calling onSelected, and then closes the drawer. The integer
 * showDialog is the shared state that picks which dialog is drawn below the sheet, and each dialog
 * sets it back to 0. When the drawer opens, focus moves to the first item, while AppDrawerItem
 * keeps items unfocusable whenever the drawer is closed.
 */
package com.renvibex.ui.components

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.R
import com.renvibex.TorrentService
import com.renvibex.Utils
import com.renvibex.repository.MainRepository
import kotlinx.coroutines.launch

/**
 * Draws the drawer sheet and its dialogs; currentPage marks the selected item and also suppresses
 * reselecting it, and wide is only forwarded to the dialogs.
 */
@Composable
fun AppDrawerContent(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    drawerState: DrawerState,
    wide: Boolean,
    currentPage: Int,
    onSelected: (Int) -> Unit,
) {
    // Dialog selector: 0 shows none, 1 the login suggestion, 2 the torrent-client info; survives
    // recomposition but not leaving the composition.
    var showDialog by remember { mutableIntStateOf(0) }
    val stateScroll = rememberScrollState()
    // Collected outside the sheet and used for the premium link; while it is null no premium item
    // appears.
    val serverVariables by appViewModel.serverVariables.collectAsState()
    ModalDrawerSheet(
        drawerState = drawerState,
        drawerContainerColor = MaterialTheme.colorScheme.background,
        drawerContentColor = MaterialTheme.colorScheme.onBackground
    ) {
        Column(
            modifier = Modifier.verticalScroll(stateScroll),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null user still renders the logo, but it hides the premium entry further down.
            val user by appViewModel.userDto.collectAsState()
            Box(modifier = Modifier.fillMaxWidth()) {
                Image(
                    painter = painterResource(appLogo(user)),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .height(48.dp)
                        .aspectRatio(16f / 9f)
                )
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f))
            val firstItemFocus = remember { FocusRequester() }
            val coroutineScope = rememberCoroutineScope()
            val context = LocalContext.current
            val appContext = context.applicationContext
            // Remembered once per composition and read here only for the torrent switch flag; the
            // click handler below builds its own Preferences on every click instead.
            val preferences = remember { Preferences(appContext) }
            // Example: with an empty user key, tapping Subscriptions sets showDialog to 1; tapping
            // FAQ opens the external page; tapping the current page does nothing. In all three
            // cases the drawer is still closed afterwards.
            val onMenuItemSelect: (Int) -> Unit = { menuId ->
                // Subscriptions need a logged-in user, otherwise the login dialog is shown
                if (!Preferences(appContext).userKey.isNullOrEmpty() || menuId != APP_DRAWER_DESTINATION_SUBSCRIPTIONS) {
                    if (menuId == APP_DRAWER_DESTINATION_FAQ) {
                        Utils.openLink(appContext, "https://app.example/faq.html")
                    } else if (menuId != currentPage) {
                        onSelected(menuId)
                    }
                } else {
                    showDialog = 1
                }
                coroutineScope.launch {
                    // close() suspends while it animates, so it needs a coroutine from the
                    // composition-bound scope.
                    drawerState.close()
                }
            }
            // The list order is the on-screen order, and index 0 gets the initial focus, so
            // reordering changes which entry is focused when the drawer opens.
            val menuItems = listOf(
                MenuItem.MenuMovies to APP_DRAWER_DESTINATION_MOVIES,
                MenuItem.MenuTvChannels to APP_DRAWER_DESTINATION_TV_CHANNELS,
                MenuItem.MenuCollections to APP_DRAWER_DESTINATION_COLLECTIONS,
                MenuItem.MenuHistory to APP_DRAWER_DESTINATION_HISTORY,
                MenuItem.MenuSubscriptions to APP_DRAWER_DESTINATION_SUBSCRIPTIONS,
                MenuItem.MenuFavorites to APP_DRAWER_DESTINATION_FAVORITES,
                MenuItem.MenuDownloads to APP_DRAWER_DESTINATION_DOWNLOADS,
                MenuItem.MenuPlaylist to APP_DRAWER_DESTINATION_PLAYLIST,
                MenuItem.MenuProfile to APP_DRAWER_DESTINATION_PROFILE,
                MenuItem.MenuFaq to APP_DRAWER_DESTINATION_FAQ,
                MenuItem.MenuAbout to APP_DRAWER_DESTINATION_ABOUT,
            )
            // Dividers are drawn before History and Profile, which splits the list into three
            // groups.
            menuItems.forEachIndexed { i, (menuItem, menuId) ->
                if (menuId == APP_DRAWER_DESTINATION_HISTORY || menuId == APP_DRAWER_DESTINATION_PROFILE) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                    )
                }
                AppDrawerItem(
                    menuItem = menuItem,
                    onClick = { onMenuItemSelect(menuId) },
                    modifier = if (i == 0) {
                        // Only the first entry (Movies) carries the requester that the
                        // LaunchedEffect below focuses.
                        Modifier.focusRequester(firstItemFocus)
                    } else {
                        Modifier
                    },
                    selected = menuId == currentPage,
                    drawerState = drawerState
                )
            }
            // The comparison with false is not true for a null user, so inside this block user is
            // non-null when the !! runs.
            if (user?.isPremium == false) {
                // Stays null when server variables have not loaded or createPremiumLink returns
                // null, and then the item is skipped.
                val linkPremium = serverVariables?.createPremiumLink(user!!.id)
                if (linkPremium != null) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                    )
                    AppDrawerItem(
                        menuItem = MenuItem.MenuPremium,
                        onClick = { Utils.openLink(appContext, linkPremium) },
                        drawerState = drawerState
                    )
                }
            }
            if (preferences.torrentMainSwitchEnabled) {
                // main switch
                val clientStatus by mainRepository.torrentClientStatus.collectAsState()
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
                )
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Торрент-клиент",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f)
                    )
                    AppIconButton(
                        { showDialog = 2 },
                        R.drawable.ic_info,
                        "О торрент-клиенте"
                    )
                    // The pair's second flag inverts the displayed state and disables the switch.
                    // Example: first=false, second=true shows the switch checked but not
                    // clickable.
                    var checked = clientStatus.first
                    if (clientStatus.second) {
                        checked = !checked
                    }
                    Switch(
                        checked = checked,
                        onCheckedChange = {
                            val svcIntent =
                                Intent(appContext, TorrentService::class.java)
                            if (it) {
                                // Turning on starts the service in the foreground. Turning off
                                // sends a plain start with ACTION_STOP, so the service must react
                                // to that action itself.
                                ContextCompat.startForegroundService(appContext, svcIntent)
                            } else {
                                svcIntent.action = TorrentService.ACTION_STOP
                                appContext.startService(svcIntent)
                            }
                        },
                        enabled = !clientStatus.second
                    )
                }
            }
            // Keyed on isOpen, so it reruns on every open and close, but it requests focus only on
            // opening.
            LaunchedEffect(drawerState.isOpen) {
                if (drawerState.isOpen) firstItemFocus.requestFocus()
            }
        }
    }
    // Drawn outside ModalDrawerSheet, so a dialog stays up after the drawer has closed.
    when (showDialog) {
        1 -> {
            SuggestLoginDialog(wide, "подписки") { loginAccepted ->
                showDialog = 0
                // Declining only dismisses the dialog; accepting navigates to the profile
                // destination, where login presumably happens.
                if (loginAccepted) onSelected(APP_DRAWER_DESTINATION_PROFILE)
            }
        }

        2 -> {
            TorrentClientInfoDialog(
                wide,
            ) { showDialog = 0 }
        }
    }
}

/**
 * One drawer entry with fixed colours: surfaceVariant when selected and background otherwise, with
 * matching content colours.
 */
@Composable
private fun AppDrawerItem(
    menuItem: MenuItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    drawerState: DrawerState
) {
    val colorScheme = MaterialTheme.colorScheme
    NavigationDrawerItem(
        label = {
            Text(
                menuItem.label,
                style = MaterialTheme.typography.bodyLarge
            )
        },
        selected = selected,
        onClick = onClick,
        modifier = modifier
            .padding(horizontal = 12.dp)
            .focusProperties {
                // Evaluated against the current drawer state, so a closed drawer's items cannot
                // take D-pad focus.
                canFocus = drawerState.isOpen
            }
            .onKeyEvent {
                // Returning true consumes left and right key events, so horizontal key presses
                // cannot move focus out of an item sideways; other keys pass through.
                it.key == Key.DirectionLeft || it.key == Key.DirectionRight
            },
        icon = {
            Icon(
                painter = painterResource(menuItem.icon),
                contentDescription = null
            )
        },
        shape = MaterialTheme.shapes.large,
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = colorScheme.surfaceVariant,
            unselectedContainerColor = colorScheme.background,
            selectedIconColor = colorScheme.onSurfaceVariant,
            unselectedIconColor = colorScheme.onBackground,
            selectedTextColor = colorScheme.onSurfaceVariant,
            unselectedTextColor = colorScheme.onBackground,
        )
    )
}
