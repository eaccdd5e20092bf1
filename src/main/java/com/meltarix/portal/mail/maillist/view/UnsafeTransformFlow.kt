package com.meltarix.portal.mail.maillist.view

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the values of the source flow to booleans.
 */
class UnsafeTransformFlow(private val source: Flow<Any?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call wraps the downstream collector in its own BooleanMapCollector.
        source.collect(BooleanMapCollector(collector))
    }
}
