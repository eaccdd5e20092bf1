package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each mail list representation to whether its folder is refreshing.
 */
class BooleanMapCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as? FolderRepresentation)?.isRefreshing == true)
    }
}
