/*
 * Hosts the app's Compose UI. On creation it may start the torrent foreground service, depending
 * on two preference flags. It then measures the root column's width and passes a wide-or-narrow
 * flag into the theme, which wraps the navigation content backed by the view model.
 */
package com.renvibex

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.renvibex.ui.theme.MDBTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val preferences = Preferences(this)

        // Both flags must be true for the service to start, and this check runs again on every
        // onCreate, including activity recreation.
        if (preferences.torrentMainSwitchEnabled && preferences.torrentStartOnAppStart) {
            ContextCompat.startForegroundService(
                this,
                Intent(this, TorrentService::class.java)
            )
        }

        setContent {
            val density = LocalDensity.current

            // isWide starts false, so the first frame always uses the narrow theme. It switches
            // only after the root has been positioned and measured.
            var isWide by remember {
                mutableStateOf(false)
            }

            // Wide layout once the root is at least 720dp across
            val modifier = Modifier
                .onGloballyPositioned { childCoordinates ->
                    isWide = with(density) { childCoordinates.size.width.toDp() } >= 720.dp
                }

            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    shape = RectangleShape,
                ) {
                    MDBTheme(wide = isWide) {
                        // A fresh MainActivityViewModelContent is built on each recomposition and
                        // invoked at once; it holds nothing but the activity reference.
                        MainActivityViewModelContent(this@MainActivity)()
                    }
                }
            }
        }
    }
}
