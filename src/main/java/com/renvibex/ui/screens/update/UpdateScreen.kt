/*
 * Shows the update download screen, choosing its body from the view model's integer state: a
 * progress bar while loading, a retry button after failure, and an install button once ready. The
 * three state composables only read the model's progress or call its retry and install methods.
 */
package com.renvibex.ui.screens.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.renvibex.ui.components.AppScaffold
import com.renvibex.ui.components.AppWideButton

@Composable
fun UpdateScreen(url: String) {
    val context = LocalContext.current
    // The factory runs only when the store has no UpdateViewModel yet, so a later call with a
    // different url keeps the existing instance. The application context outlives the activity.
    val model: UpdateViewModel = viewModel(factory = viewModelFactory {
        initializer { UpdateViewModel(context.applicationContext, url) }
    })
    AppScaffold { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A state value that matches none of the three constants leaves the column empty.
            when(model.state.intValue) {
                UpdateViewModel.STATE_LOADING -> LoadingState(model)
                UpdateViewModel.STATE_FAILED -> FailedState(model)
                UpdateViewModel.STATE_READY -> ReadyState(model)
            }
        }
    }
}

@Composable
fun LoadingState(viewModel: UpdateViewModel) {
    Text("Загрузка обновления…")
    // Progress is passed as a lambda, so the bar reads floatValue when it draws instead of
    // recomposing this function on every change. The empty drawStopIndicator hides the end marker.
    LinearProgressIndicator(
        { viewModel.progress.floatValue },
        trackColor = MaterialTheme.colorScheme.primaryContainer,
        drawStopIndicator = {}
    )
}

@Composable
fun FailedState(viewModel: UpdateViewModel) {
    Text("Ошибка загрузки!")
    AppWideButton({
        viewModel.retry()
    }) {
        Text("Повторить")
    }
}

@Composable
fun ReadyState(viewModel: UpdateViewModel) {
    Text("Обновление загружено!")
    AppWideButton({
        viewModel.install()
    }) {
        Text("Установить")
    }
}
