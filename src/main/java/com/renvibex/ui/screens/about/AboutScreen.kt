/*
 * Renders the about screen: a logo picked from the current user, the app version, a button that
 * starts an update check, and the legal notice. The button calls checkUpdate on an AboutViewModel,
 * and the screen then reads its updateCheckResult during composition. A result with a higher
 * version code opens UpdateDialog; any other non-null result shows an up-to-date message. Closing
 * the dialog sets the result back to null, which hides it again.
 */
package com.renvibex.ui.screens.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository
import com.renvibex.ui.components.AppButtonPrimary
import com.renvibex.ui.components.appLogo
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppTopBar
import com.renvibex.ui.components.UpdateDialog

@Composable
fun AboutScreen(
    appViewModel: AppViewModel,
    mainRepository: MainRepository,
    onUpdateAccepted: (String) -> Unit,
) {
    // The initializer lambda runs only when no AboutViewModel exists yet in the current
    // ViewModelStoreOwner, so later recompositions reuse the same instance and its pending result,
    // and mainRepository is used only on first creation.
    val aboutViewModel: AboutViewModel = viewModel { AboutViewModel(mainRepository) }
    val privacyPolicyDetailsText = "Вся информация хранится исключительно на вашем устройстве. " +
        "Мы не собираем персональные данные, включая данные для аналитики. Сервис не хранит и не распространяет медиафайлы; " +
        "используется только информация из открытых источников.\n\n" +
        "Используя приложение, вы подтверждаете, что:\n\n" +
        "1. Контент может содержать материалы 18+;\n" +
        "2. Вы достигли совершеннолетия в соответствии с законодательством вашей страны;\n" +
        "3. Вы используете приложение на свой страх и риск;\n" +
        "4. Любое распространение материалов приложения запрещено без согласия правообладателей.\n\n" +
        "Правообладатели могут направлять обращения по адресу: support@service.example\n" +
        "Мы оставляем за собой право изменять условия использования и содержание приложения без предварительного уведомления. " +
        "Продолжая использовать приложение, вы соглашаетесь с актуальной версией условий."

    // Remembered so the scroll position survives recomposition; the long notice usually needs
    // vertical scrolling.
    val scroll = rememberScrollState()

    AppScaffold {
        Column(
            Modifier
                .verticalScroll(scroll)
                .padding(it),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            AppTopBar("О приложении")
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // collectAsState subscribes to userDto, so the logo is re-picked whenever the user
                // object changes; appLogo returns a drawable resource id for painterResource.
                val tmdbLogo = appLogo(appViewModel.userDto.collectAsState().value)
                Image(
                    painter = painterResource(tmdbLogo),
                    contentDescription = "MDB",
                )
                Text(
                    "Версия приложения: 2.5.3",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyLarge,
                )
                AppButtonPrimary(
                    "Проверить обновления",
                    Modifier.padding(vertical = 24.dp),
                ) {
                    // The click only starts the check; what appears afterwards depends entirely on
                    // updateCheckResult, read further down.
                    aboutViewModel.checkUpdate()
                }
                // Caps the notice at 400dp so lines stay readable on wide screens, while still
                // shrinking on narrow ones.
                Text(
                    privacyPolicyDetailsText,
                    Modifier.widthIn(max = 400.dp, min = 0.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Null means no check result is waiting, so neither the dialog nor the message is
                // shown.
                val result = aboutViewModel.updateCheckResult.value
                if (result != null) {
                    // 20503 is the version code of this build (2.5.3)
                    if (result.version > 20503) {
                        // For example, a result with version 20600 opens the dialog, while 20503
                        // or lower shows the up-to-date text.
                        UpdateDialog(result, { acceptUpdate ->
                            if (acceptUpdate)
                                // The URL goes to the caller only when the user accepts.
                                onUpdateAccepted(result.url)
                            // Cleared on either answer so the dialog closes. The up-to-date branch
                            // never clears it, so that message stays shown.
                            aboutViewModel.updateCheckResult.value = null
                        })
                    } else {
                        Text(
                            "Установлена последняя версия!",
                            modifier = Modifier.padding(top = 16.dp),
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
                // Extra bottom space lets the last content scroll clear of the screen's lower
                // edge.
                Spacer(modifier = Modifier.height(128.dp))
            }
        }
    }
}
