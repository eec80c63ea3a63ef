/*
 * Wraps Preferences.hideFunDubbing in a bound mutable property reference, so callers can toggle
 * the flag through get and set.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HideFunDubbingProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "hideFunDubbing", "getHideFunDubbing()Z", 0) {
    override fun get() = (receiver as Preferences).hideFunDubbing
    /**
     * The cast throws for null or any non-Boolean argument.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).hideFunDubbing = value as Boolean
    }
}
