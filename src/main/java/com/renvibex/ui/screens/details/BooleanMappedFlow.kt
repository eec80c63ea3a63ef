/*
 * Turns a flow of numbers into booleans, true for non-zero, by collecting the source through
 * MappingCollector.
 */
package com.renvibex.ui.screens.details

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanMappedFlow(private val source: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(MappingCollector(collector))
    }
}
