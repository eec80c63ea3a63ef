/*
 * Builds the profile and settings screen: account details or sign-in buttons, toggles bound to
 * stored preferences, torrent and TV-server choices, and the user's requests list. ProfileScreen
 * reads loading, message and device state from ProfileViewModel and user data from AppViewModel,
 * and picks one dialog at a time through a single saved integer id. SwitchSettingsItem wraps
 * BasicSettingsItem and writes each toggle straight through a bound property reference to
 * Preferences. requestNotificationsPermission is called after a successful login step or after
 * torrent use is allowed, and it asks for the notification permission only where the platform
 * requires it.
 */
package com.renvibex.ui.screens.profile

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.TvServer
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.AppLoadingDialog
import com.renvibex.ui.components.AppMessageDialog
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar
import com.renvibex.ui.components.AppWideButton
import com.renvibex.ui.theme.colorFailure
import com.renvibex.ui.theme.colorSuccess
import com.renvibex.ui.theme.fontMedium
import kotlin.reflect.KMutableProperty0

/**
 * Top-level settings screen; onMovieSelected receives the string id passed up by RequestsView when
 * a request's movie is opened.
 */
@Composable
fun ProfileScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onMovieSelected: (String) -> Unit
) {

    val context = LocalContext.current
    val density = LocalDensity.current

    // Starts false and is set only after the first layout pass, so the first frame always uses
    // phone sizes and then recomposes if the measured width is wide.
    val isWideMode = remember { mutableStateOf(false) }

    // The factory lambda runs only when no ProfileViewModel exists yet in the current
    // ViewModelStoreOwner, so the instance survives configuration changes. It is given the
    // application context so the ViewModel keeps no reference to the activity.
    val profileViewModel: ProfileViewModel = viewModel {
        ProfileViewModel(context.applicationContext, mainRepository, appViewModel)
    }

    // Selects the open dialog: 0 means none, 1 is login, 2 is sign-up, 3 is the TV-server picker
    // and 4 is the torrent prompt. It is saveable, so an open dialog is restored after rotation.
    // The State object itself is handed to child items so they can write to it.
    val showDialogIdState = rememberSaveable { mutableStateOf(0) }
    var showDialogId by showDialogIdState

    // These flows drive the overlay dialogs drawn after the main column; each collectAsState
    // triggers recomposition when its value changes.
    val stateLoading by profileViewModel.stateLoading.collectAsState()
    val stateMessage by profileViewModel.stateMessage.collectAsState()

    val listRequests by profileViewModel.listRequests.collectAsState()
    val stateAddDevice by profileViewModel.stateAddDevice.collectAsState()
    val stateRemoveDevice by profileViewModel.stateRemoveDevice.collectAsState()

    val serverVariables by appViewModel.serverVariables.collectAsState()
    val userDto by appViewModel.userDto.collectAsState()

    val fontSizePhone = 14.sp
    val fontSizeTablet = 24.sp
    val fontSizeLargePhone = 20.sp
    val fontSizeLargeTablet = 32.sp
    // Worked example: in wide mode the name uses 32.sp and the detail lines use 24.sp; otherwise
    // they use 20.sp and 14.sp.
    val fontSizeLarge = if (isWideMode.value) fontSizeLargeTablet else fontSizeLargePhone
    val fontSizeMedium = if (isWideMode.value) fontSizeTablet else fontSizePhone

    val scrollState = rememberScrollState()

    // Remembered so one Preferences object is reused across recompositions instead of being
    // rebuilt on every frame.
    val preferences = remember {
        Preferences(context.applicationContext)
    }

    // Stays null until the effect below runs and whenever serverVariables is null.
    val currentTvServer = remember {
        mutableStateOf<TvServer?>(null)
    }

    // Keyed on serverVariables, so the preferred server is looked up again each time new server
    // variables arrive. A null value clears the current server.
    LaunchedEffect(serverVariables) {
        currentTvServer.value = serverVariables?.getPreferredTvServer(preferences)
    }

    // A Compose-visible copy of the stored flag. The two dependent torrent switches read it for
    // their enabled argument, so it has to be updated together with the preference, as dialog 4
    // does.
    val torrentMainSwitchEnabled = remember {
        mutableStateOf(preferences.torrentMainSwitchEnabled)
    }


    AppScaffold { paddingValues ->

        Column(
            modifier = Modifier
                .verticalScroll(scrollState)
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    isWideMode.value = with(density) {
                        // Pixel width is converted to dp before the comparison. For example, 1440
                        // px at density 2.0 is 720 dp, which counts as wide; 1438 px at the same
                        // density is 719 dp, which does not.
                        coordinates.size.width.toDp()
                    } >= 720.dp
                }
                .padding(paddingValues),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ProfileTopBarActions returns something that is invoked with the actions lambda's
            // receiver. It gets its own collected State of userDto rather than the value already
            // read above.
            AppTopBar(
                title = "Настройки",
                actions = {
                    ProfileTopBarActions(
                        viewModel = profileViewModel,
                        userDtoState = appViewModel.userDto.collectAsState()
                    )(this)
                }
            )

            // Login state is decided by the stored key, which is read from preferences on each
            // recomposition rather than observed through a flow. A null or empty key shows the
            // sign-in options.
            if (preferences.userKey.isNullOrEmpty()) {

                Text(
                    text = "Вы не вошли в аккаунт",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge,
                )

                AppButtonPrimary(
                    "Войти",
                    onClick = {
                        showDialogId = 1
                    }
                )

                // The sign-up dialog id is set only inside the callback passed to
                // getRegistrationInfo, so no dialog opens unless the ViewModel calls it.
                AppButtonPrimary(
                    "Регистрация",
                    onClick = {
                        profileViewModel.getRegistrationInfo { showDialogId = 2 }
                    }
                )

            } else {

                // Copied to a local val because userDto is a delegated property, and smart casting
                // to non-null works only on the local copy.
                val user = userDto

                // A key is stored but no user data has been loaded yet, so only the key and a
                // logout button are shown.
                if (user == null) {


                    Text(
                        text = "Ваш API-токен: ${preferences.userKey}"
                    )

                    // Logout goes through removeDevice. Its outcome appears through
                    // stateRemoveDevice as a message dialog further down.
                    AppWideButton(
                        onClick = {
                            profileViewModel.removeDevice()
                        },
                        content = {
                            androidx.compose.material3.Text(text = "Выйти из аккаунта")
                        }
                    )

                } else {

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // Wide screens get 54.dp of side padding so this block lines up with the
                        // requests list at the bottom, which uses the same value.
                        Column(
                            modifier = Modifier
                                .padding(
                                    horizontal = if (isWideMode.value) 54.dp else 0.dp
                                ),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = user.name,
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = fontSizeLarge,
                                fontFamily = fontMedium
                            )

                            Text(
                                text = "API: ${preferences.userKey ?: ""}",
                                modifier = Modifier
                                    .padding(top = 16.dp)
                                    .fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = fontSizeMedium,
                                fontFamily = fontMedium
                            )

                            // An empty address is shown as "-" instead of leaving the label blank;
                            // the Telegram line below uses the same rule.
                            Text(
                                text = "EMAIL: ${user.mail.ifEmpty { "-" }}",
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = fontSizeMedium,
                                fontFamily = fontMedium
                            )

                            Text(
                                text = "TG: ${user.telegramId.ifEmpty { "-" }}",
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .fillMaxWidth(),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = fontSizeMedium,
                                fontFamily = fontMedium
                            )

                            // Each notification channel is shown as a label and an icon: a green
                            // check when enabled, a red cross otherwise.
                            Row(
                                modifier = Modifier
                                    .padding(top = 8.dp)
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "УВЕДОМЛЕНИЯ:",
                                    modifier = Modifier,
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = fontSizeMedium,
                                    fontFamily = fontMedium
                                )

                                Spacer(modifier = Modifier.width(12.dp))

                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "EMAIL",
                                        modifier = Modifier,
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = fontSizeMedium,
                                        fontFamily = fontMedium
                                    )

                                    Spacer(modifier = Modifier.width(8.dp))


                                    // The icon and its tint both depend on the same flag, so a
                                    // check always appears green and a cross always appears red.
                                    Icon(
                                        imageVector = if (user.notificationsMail) {
                                            Icons.Rounded.CheckCircle
                                        } else {
                                            Icons.Rounded.Close
                                        },
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = if (user.notificationsMail) {
                                            colorSuccess
                                        } else {
                                            colorFailure
                                        }
                                    )
                                }

                                Spacer(modifier = Modifier.width(12.dp))

                                Row(
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = "TELEGRAM",
                                        modifier = Modifier,
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = fontSizeMedium,
                                        fontFamily = fontMedium
                                    )

                                    Spacer(modifier = Modifier.width(8.dp))

                                    Icon(
                                        imageVector = if (user.notificationsTelegram) {
                                            Icons.Rounded.CheckCircle
                                        } else {
                                            Icons.Rounded.Close
                                        },
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = if (user.notificationsTelegram) {
                                            colorSuccess
                                        } else {
                                            colorFailure
                                        }
                                    )
                                }
                            }

                        }


                    }

                }

            }


            HorizontalDivider()

            // The bound property reference lets the switch read and write
            // Preferences.externalTvPlayerForAll directly, with no ViewModel involved.
            SwitchSettingsItem(
                title = "Использовать сторонний плеер для всех ТВ-Каналов",
                description = "Рекомендуется использовать VLC",
                property = preferences::externalTvPlayerForAll
            )

            BasicSettingsItem(
                title = "Выбрать сервер для ТВ-каналов",
                description = "Используйте оптимальный сервер для вашего региона"
            ) {
                // Receives the shared dialog id state and the current server state. Whatever it
                // writes to the id selects the dialog in the when block below, and the label can
                // follow server changes made by dialog 3.
                ProfileWideButton(
                    showDialogId = showDialogIdState,
                    tvServerState = currentTvServer
                )()
            }

            HorizontalDivider()

            SwitchSettingsItem(
                title = "Детское устройство",
                description = "Скрыть контент с возрастными ограничениями 18+",
                property = preferences::hideNSFW
            )

            BasicSettingsItem(
                title = "Не отображать фильмы ранее",
                description = "Параметр убирает фильмы выпущенные ранее указанной даты"
            ) {
                // MinYearField and MinRatingField below both take the Preferences instance, and
                // each returns something that is invoked right away inside the item's content
                // slot.
                MinYearField(preferences = preferences)()
            }

            BasicSettingsItem(
                title = "Не отображать фильмы с рейтингом",
                description = "Параметр убирает фильмы с рейтингом менее указанного"
            ) {
                MinRatingField(preferences = preferences)()
            }

            SwitchSettingsItem(
                title = "Не отображать TS",
                description = "Параметр убирает фильмы экранного качества",
                property = preferences::hideTelesync
            )

            SwitchSettingsItem(
                title = "Показывать только оригиналы",
                description = "Скрыть фильмы у которых отсутствует оригинальная звуковая дорожка",
                property = preferences::hideFunDubbing
            )

            HorizontalDivider()

            BasicSettingsItem(
                title = "Разрешить использовать торрент-клиент",
                description = "Параметр полностью разрешает или запрещает запуск торрент-клиента",
            ) {
                // Shares the dialog id state, the preferences and the main-switch state. Dialog 4
                // below is the code path that turns the switch on, writing both the state and the
                // preference.
                TorrentMainSwitch(
                    showDialogId = showDialogIdState,
                    preferences = preferences,
                    context = context,
                    torrentMainSwitchEnabled = torrentMainSwitchEnabled
                )()
            }

            // Greyed out and made non-interactive while torrent use is off, because enabled
            // follows the main switch state.
            SwitchSettingsItem(
                title = "Запускать торрент-клиент при запуске приложения",
                description = "Торрент-клиент будет запущен для раздачи скачанного контента даже когда весь контент уже загружен",
                property = preferences::torrentStartOnAppStart,
                enabled = torrentMainSwitchEnabled.value
            )

            SwitchSettingsItem(
                title = "Останавливать клиент при завершении загрузки",
                description = "Торрент-клиент будет автоматически остановлен при завершении загрузки последнего контента",
                property = preferences::torrentStopOnDownloadFinish,
                enabled = torrentMainSwitchEnabled.value
            )

            // Unlike the two switches above, this one is not tied to the main torrent switch and
            // stays editable when torrent use is off.
            SwitchSettingsItem(
                title = "Использовать внешний плеер для торрент-контента",
                description = "Рекомендуется использовать Arc",
                property = preferences::torrentExternalPlayer
            )

            // The requests section is shown only once user data has loaded; a stored key alone is
            // not enough.
            if (userDto != null) {

                HorizontalDivider()

                // Uses the same wide-mode padding as the account block. New requests are passed to
                // the ViewModel, and opened movies go straight to the screen's callback.
                RequestsView(
                    isTablet = isWideMode.value,
                    modifier = Modifier
                        .padding(
                            horizontal = if (isWideMode.value) 54.dp else 0.dp
                        )
                        .fillMaxWidth(),
                    listRequests = listRequests,
                    onAddRequest = { profileViewModel.addRequest(it) },
                    onOpenMovie = onMovieSelected
                )

            }

        }

        // notifications

        val notificationsPermissionLauncher =
            rememberLauncherForActivityResult(
                contract = ActivityResultContracts.RequestPermission(),
                onResult = { }
            )

        // Only one of these dialogs exists at a time. Every close path resets the id to 0, which
        // removes the dialog on the next recomposition.
        when (showDialogId) {
            // The login dialog returns null when cancelled, which does nothing. An empty string
            // shows an error through the add-device message. Any other key is passed to addDevice
            // along with a callback that asks for the notification permission.
            1 -> DialogAuth(
                isWide = isWideMode.value,
                onClose = { userKey ->
                    showDialogId = 0
                    if (userKey != null) {
                        if (userKey.isEmpty()) {
                            profileViewModel.setStateAddDevice("Вы ввели некорректный токен")
                        } else {
                            profileViewModel.addDevice(userKey) {
                                requestNotificationsPermission(
                                    notificationsPermissionLauncher = notificationsPermissionLauncher,
                                    context = context
                                )
                            }
                        }
                    }
                }
            )
            2 -> {

                // Reads the current registration info; if it is null, nothing is drawn even though
                // the id stays at 2.
                profileViewModel.registrationInfo.value?.let { registrationInfo ->
                    DialogSignUp(
                        wide = isWideMode.value,
                        registrationInfo = registrationInfo,
                        onClose = { showDialogId = 0 }
                    )
                }


            }
            3 -> {

                // With no server variables the picker gets an empty list.
                val tvServers = serverVariables?.tvServers ?: listOf()
                // A null result means the picker was dismissed without a choice, so neither the
                // on-screen server nor the stored preference changes.
                DialogTvServer(isLargeScreen = isWideMode.value, listItems = tvServers, onClose = { server ->

                    if (server != null) {
                        currentTvServer.value = server
                        preferences.preferredTvServerId = server.id
                    }

                    showDialogId = 0

                })
            }
            // When the user refuses, the flag is left unchanged and only the dialog closes.
            4 -> {

                DialogEnableTorrent(
                    wide = isWideMode.value,
                    onClose = { given ->

                        if (given) {
                            // The state and the preference are both set so that the dependent
                            // switches are enabled right away and the choice persists.
                            torrentMainSwitchEnabled.value = true
                            preferences.torrentMainSwitchEnabled = true
                            requestNotificationsPermission(
                                notificationsPermissionLauncher = notificationsPermissionLauncher,
                                context = context
                            )
                        }

                        showDialogId = 0
                    }
                )

            }
        }


        // Generic ViewModel messages; closing the dialog clears the state so it is not shown
        // again.
        stateMessage?.let { message ->
            AppMessageDialog(
                text = message,
                wide = isWideMode.value,
                onClose = {
                    profileViewModel.setStateMessage(null)
                }
            )
        }

        // Drawn after the message dialog, so during loading the progress dialog sits on top of it.
        if (stateLoading) {
            AppLoadingDialog()
        }

        // An empty message means the ViewModel reported a failure without text, so a generic error
        // line is shown in its place. The same rule applies to the remove-device result below.
        stateAddDevice?.let { message ->
            AppMessageDialog(
                text = if (message.isEmpty()) {
                    "Произошла ошибка..."
                } else {
                    message
                },
                wide = isWideMode.value,
                onClose = {
                    profileViewModel.setStateAddDevice(null)
                }
            )
        }

        stateRemoveDevice?.let { message ->
            AppMessageDialog(
                text = if (message.isEmpty()) {
                    "Произошла ошибка..."
                } else {
                    message
                },
                wide = isWideMode.value,
                onClose = {
                    profileViewModel.setStateRemoveDevice(null)
                }
            )
        }

    }

}

/**
 * Settings row with a Switch. The property is a bound reference such as preferences::hideNSFW: get
 * supplies the initial value and set stores each change. When enabled is false, the text is dimmed
 * and the switch cannot be toggled.
 */
@Composable
fun SwitchSettingsItem(
    title: String,
    description: String,
    property: KMutableProperty0<Boolean>,
    enabled: Boolean = true
) {

    BasicSettingsItem(
        title = title,
        description = description,
        enabled = enabled
    ) {

        // Remembered without a key, so the switch reads the property only once per composition.
        // After that it relies on onCheckedChange writing both the local state and the property.
        val state = remember { mutableStateOf(property.get()) }

        Switch(
            checked = state.value,
            onCheckedChange = {
                state.value = it
                property.set(it)
            },
            enabled = enabled
        )

    }

}

/**
 * Lays out a title and description beside a control slot. The text column gets three quarters of
 * the row and the control one quarter. For example, a 404 dp row minus the 4 dp gap gives 300 dp
 * for the text and 100 dp for the control.
 */
@Composable
fun BasicSettingsItem(
    title: String,
    description: String,
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {

        Column(
            modifier = Modifier
                .weight(3f)
                .let {
                    // Disabled items are drawn semi-transparent
                    if (!enabled) it.alpha(0.5f) else it
                },
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = title,
                style = MaterialTheme.typography.bodySmall
            )

            // The description is always drawn at half opacity. When the item is disabled this
            // stacks with the column's half opacity, so the description ends up at about a
            // quarter.
            Text(
                text = description,
                modifier = Modifier
                    .alpha(0.5f),
                style = MaterialTheme.typography.labelMedium
            )

        }

        Box(
            modifier = Modifier
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            content.invoke()
        }

    }

}

/**
 * Asks for the notification permission through the launcher created in ProfileScreen. That
 * launcher ignores the result, so a refusal has no further effect here.
 */
private fun requestNotificationsPermission(
    notificationsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context
) {

    // Before Android 13 (API 33) notifications need no runtime permission, so there is nothing to
    // ask for.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

    val permission = android.Manifest.permission.POST_NOTIFICATIONS
    val granted = ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED

    // The system prompt is launched only when the permission is not already granted, so repeated
    // calls after a grant do nothing.
    if (!granted) {
        notificationsPermissionLauncher.launch(permission)
    }

}
