/*
 * Shows a modal dialog with the image from RegistrationInfo and two buttons: one opens the
 * registration link and then closes, the other only closes. Every way out, whether tapping
 * outside, pressing back or pressing either button, goes through onClose. The caller therefore
 * owns the visibility state and must stop composing this dialog when onClose fires.
 */
package com.renvibex.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.renvibex.Utils
import com.renvibex.dto.RegistrationInfo
import com.renvibex.ui.components.AppTextButton

@Composable
fun DialogSignUp(
    wide: Boolean,
    registrationInfo: RegistrationInfo,
    onClose: () -> Unit,
) {
    // When wide, the dialog has a fixed 400dp width; otherwise the padding is applied before
    // fillMaxWidth, which leaves a 12dp margin on each side of the screen.
    val baseModifier = if (wide) {
        Modifier.width(400.dp)
    } else {
        Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
    }

    // remember keeps one FocusRequester across recompositions, so the effect below and the Ok
    // button's modifier share the same instance.
    val focusRequester = remember { FocusRequester() }
    // The Unit key makes the effect run once each time the dialog enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // focus the "Ok" button on the first composition
        focusRequester.requestFocus()
    }


    // With usePlatformDefaultWidth off, baseModifier alone sets the dialog's width.
    BasicAlertDialog(
        onDismissRequest = onClose,
        modifier = baseModifier
            .background(
                MaterialTheme.colorScheme.background,
                MaterialTheme.shapes.medium
            ),

        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {

        // This context is passed to Utils.openLink to launch the link.
        val context = LocalContext.current

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .fillMaxWidth()
        ) {
            AsyncImage(model = registrationInfo.image, contentDescription = "QR Code")

            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The dialog is dismissed only after openLink has returned; where no app opens
                // the link, openLink shows a toast instead.
                AppTextButton(
                    text = "Открыть ссылку",
                    onClick = {
                        Utils.openLink(context, registrationInfo.link)
                        onClose()
                    }
                )
                // The row is end-arranged, so both buttons sit on the right with a 12dp gap
                // between them.
                Spacer(Modifier.width(12.dp))
                AppTextButton(
                    text = "Ок",
                    onClick = onClose,
                    modifier = Modifier
                        .focusRequester(focusRequester)
                )
            }
        }
    }
}
