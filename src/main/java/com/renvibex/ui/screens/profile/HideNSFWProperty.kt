/*
 * Exposes Preferences.hideNSFW as a bound mutable property reference, reading and writing the
 * stored flag directly.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HideNSFWProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "hideNSFW", "getHideNSFW()Z", 0) {
    override fun get() = (receiver as Preferences).hideNSFW
    /**
     * Only a Boolean passes the cast; anything else throws.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).hideNSFW = value as Boolean
    }
}
