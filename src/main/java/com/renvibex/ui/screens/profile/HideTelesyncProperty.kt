/*
 * Exposes Preferences.hideTelesync as a bound mutable property reference, so get and set go
 * straight to that flag.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class HideTelesyncProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "hideTelesync", "getHideTelesync()Z", 0) {
    override fun get() = (receiver as Preferences).hideTelesync
    /**
     * The cast throws for null or any non-Boolean argument.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).hideTelesync = value as Boolean
    }
}
