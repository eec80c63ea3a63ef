/*
 * Binds Preferences.torrentStopOnDownloadFinish as a mutable property reference whose get and set
 * read and write that flag directly.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TorrentStopOnDownloadFinishProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "torrentStopOnDownloadFinish", "getTorrentStopOnDownloadFinish()Z", 0) {
    override fun get() = (receiver as Preferences).torrentStopOnDownloadFinish
    /**
     * A null or non-Boolean value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).torrentStopOnDownloadFinish = value as Boolean
    }
}
