/*
 * Wraps an Accompanist permission state so that a denied request can be classified by comparing
 * the activity's rationale flag before and after the request. rememberExtendedPermissionState
 * keeps that before-value in remembered state. Each launchPermissionRequest refreshes it, and the
 * result callback reads it. Once a denial turns the flag from true to false, the returned object
 * is rebuilt in its permanently denied mode.
 */
package com.renvibex.ui.components

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale

/**
 * Once the permission is permanently denied the system shows no prompt any more, so a request
 * calls onPermissionDenied (the app's settings) instead.
 */
class ExtendedPermissionState(
    private val permission: String,
    private val permissionState: PermissionState,
    private val permanentlyDenied: Boolean,
    private val onRationalised: (Boolean) -> Unit,
    private val onPermissionDenied: () -> Unit,
) {
    fun launchPermissionRequest() {
        if (permanentlyDenied) {
            onPermissionDenied()
        } else {
            // Records whether a rationale is due before this request, for the result callback.
            onRationalised(permissionState.status.shouldShowRationale)
            permissionState.launchPermissionRequest()
        }
    }
}

@Composable
fun rememberExtendedPermissionState(
    permission: String,
    onPermissionDenied: () -> Unit = {},
    onPermissionResult: (Boolean) -> Unit = {},
): ExtendedPermissionState {
    // Requires the composition's context to be an Activity, since the rationale query is an
    // Activity method.
    val context = LocalContext.current as Activity
    val hasBeenRationalised =
        remember { mutableStateOf(context.shouldShowRequestPermissionRationale(permission)) }
    val permanentlyDenied = remember { mutableStateOf(false) }
    val permissionState =
        rememberPermissionState(permission) { isGranted ->
            if (!isGranted) {
                val shouldShowRationale =
                    context.shouldShowRequestPermissionRationale(permission)
                // Worked cases: before false and after true is an ordinary first denial and
                // triggers nothing extra. Before true and after false marks permanent denial.
                // Before and after both false calls onPermissionDenied at once.
                if (hasBeenRationalised.value || shouldShowRationale) {
                    if (hasBeenRationalised.value && !shouldShowRationale) {
                        permanentlyDenied.value = true
                    }
                } else {
                    onPermissionDenied()
                }
            }
            // Reported for every result, granted or not, after any of the handling above.
            onPermissionResult(isGranted)
        }
    // Rebuilt when permission or permanentlyDenied changes.
    return remember(permission, permanentlyDenied.value) {
        ExtendedPermissionState(
            permission,
            permissionState,
            permanentlyDenied.value,
            { b -> hasBeenRationalised.value = b },
            onPermissionDenied,
        )
    }
}
