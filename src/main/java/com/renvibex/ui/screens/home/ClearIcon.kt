/*
 * Draws the clear drawable as an Icon that fills the space of the enclosing Column.
 */
package com.renvibex.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renvibex.R

@Composable
fun ColumnScope.ClearIcon() {
    // fillMaxSize comes before padding, so the 6.dp inset is taken inside the filled area; the
    // null description marks the icon as decorative.
    Icon(
        modifier = Modifier
            .fillMaxSize()
            .padding(6.dp),
        painter = painterResource(id = R.drawable.ic_clear),
        contentDescription = null
    )
}
