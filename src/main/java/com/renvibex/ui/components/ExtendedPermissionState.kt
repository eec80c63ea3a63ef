package com.renvibex.ui.components

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.rememberPermissionState

@Composable
fun rememberExtendedPermissionState(
    permission: String,
    onPermissionDenied: () -> Unit = {},
    onPermissionResult: (Boolean) -> Unit = {},
): ExtendedPermissionState {
    // Requires an Activity context; any other context throws ClassCastException here.
    val context = LocalContext.current as Activity
    // Read once on first composition, so it records whether a rationale was already due before any
    // request.
    val hasBeenRationalised =
        remember { mutableStateOf(context.shouldShowRequestPermissionRationale(permission)) }
    val permanentlyDenied = remember { mutableStateOf(false) }
    val permissionState =
        rememberPermissionState(permission) { isGranted ->
            if (!isGranted) {
                val shouldShowRationale =
                    context.shouldShowRequestPermissionRationale(permission)
                // Denied with no rationale shown before or now, so onPermissionDenied fires.
                if (hasBeenRationalised.value || shouldShowRationale) {
                    if (hasBeenRationalised.value && !shouldShowRationale) {
                        permanentlyDenied.value = false
                    }
                } else {
                    onPermissionDenied()
                }
            }
            onPermissionResult(isGranted)
        }
    // Rebuilt only when permission changes.
    return remember(permission) {
        ExtendedPermissionState(
            permission,
            permissionState,
            permanentlyDenied.value,
            { b -> hasBeenRationalised.value = b },
            onPermissionDenied,
        )
    }
}
