/*
 * Binds Preferences.externalTvPlayerForAll as a mutable property reference whose get and set read
 * and write that flag directly.
 */
package com.renvibex.ui.screens.profile

import com.renvibex.Preferences
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ExternalTvPlayerForAllProperty(owner: Preferences) : MutablePropertyReference0Impl(owner, Preferences::class.java, "externalTvPlayerForAll", "getExternalTvPlayerForAll()Z", 0) {
    override fun get() = (receiver as Preferences).externalTvPlayerForAll
    /**
     * A null or non-Boolean value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as Preferences).externalTvPlayerForAll = value as Boolean
    }
}
