/*
 * Adapts a CreationExtras callback to PlayerScreenKt.onCreationExtras. The repository, app view
 * model, text, activity, callback and Boolean state are bound when the object is built, so the
 * factory that calls it supplies only the extras.
 */
package com.renvibex.ui.screens.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.CreationExtras
import com.renvibex.AppViewModel
import com.renvibex.repository.MainRepository

class PlayerScreenExtrasLambda(
    private val repository: MainRepository,
    private val model: AppViewModel,
    private val text: String,
    private val activity: ComponentActivity,
    private val function: Function0<Unit>,
    private val state: MutableState<Boolean>
) : Function1<CreationExtras, Any> {
    override fun invoke(extras: CreationExtras): Any = PlayerScreenKt.onCreationExtras(
        repository, model, text, activity, function, state, extras
    )
}
