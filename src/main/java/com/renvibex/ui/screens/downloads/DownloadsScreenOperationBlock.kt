/*
 * Starts the suspend action in the given scope and returns without waiting. The context is
 * accepted but not used.
 */
package com.renvibex.ui.screens.downloads

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun downloadsScreenOperationBlock(
    scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") context: Context,
    action: suspend () -> Unit
) {
    scope.launch {
        action.invoke()
    }
}
