package com.renvibex.ui.screens.details

import kotlinx.coroutines.flow.FlowCollector

// Emits true for every non-zero number received
class MappingCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Null or non-numeric values throw; 0.5 truncates to 0, emitting false.
        collector.emit((value as Number).toInt() != 0)
    }
}
