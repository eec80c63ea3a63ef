package com.renvibex.ui.screens.home.dialogs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.renvibex.R

// Card content: a trash icon filling the card with a small inset.
internal val trashIconCardContent: @Composable (ColumnScope.() -> Unit) =
    {
        Icon(
            painter = painterResource(id = R.drawable.ic_trash),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(all = 6.dp)
        )
    }
