package com.renvibex

import android.os.FileObserver
import java.nio.file.WatchService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowFileObserver

/**
 * Robolectric's FileObserver opens a WatchService (an inotify instance) for each observer and
 * never closes it. The app watches its downloads folder anew whenever the details recompose, so a
 * test run reaches the user's inotify limit (128 by default). This one closes it when the observer
 * stops, as Android releases its watch. Registered in robolectric.properties.
 */
@Implements(FileObserver::class)
class ShadowClosingFileObserver : ShadowFileObserver() {
    @Implementation
    override fun stopWatching() {
        super.stopWatching()
        (ShadowFileObserver::class.java.getDeclaredField("watchService").apply { isAccessible = true }.get(this) as WatchService).close()
    }
}
