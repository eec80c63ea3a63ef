/*
 * Supplies the profile top bar's trailing actions: an exit icon button, drawn in the theme's error
 * colour, that calls removeDevice on the view model.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.renvibex.R
import com.renvibex.dto.UserDto
import com.renvibex.ui.components.AppIconButton

internal class ProfileTopBarActions(
    private val viewModel: ProfileViewModel,
    private val userDtoState: State<UserDto?>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val userDto = userDtoState.value
        val exitLabel = "Выйти"

        // Nothing is drawn while the user state is null, and the button appears once a UserDto is
        // present.
        if (userDto != null) {
            val onClick = remember(viewModel) { { viewModel.removeDevice() } }
            AppIconButton(onClick, R.drawable.ic_exit, exitLabel, tint = MaterialTheme.colorScheme.error)
        }
    }
}
