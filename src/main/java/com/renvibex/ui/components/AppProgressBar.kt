package com.renvibex.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The 12dp padding centres the 40dp indicator in AppLoadingDialog's 64dp box.
@Composable
fun AppProgressBar() {
    CircularProgressIndicator(Modifier.padding(12.dp), color = MaterialTheme.colorScheme.primary)
}
