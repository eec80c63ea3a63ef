/*
 * Binds Preferences.torrentStartOnAppStart as a mutable property reference whose get and set read
 * and write that flag directly.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TorrentStartOnAppStartProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "torrentStartOnAppStart", "getTorrentStartOnAppStart()Z", 0) {
    override fun get() = (receiver as Preferences).torrentStartOnAppStart
    /**
     * A null or non-Boolean value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).torrentStartOnAppStart = value as Boolean
    }
}
