/*
 * Serializable wrapper whose collections key holds a list of collection summaries.
 */
package com.renvibex.dto

import kotlinx.serialization.Serializable

@Serializable
data class CollectionsRoot(
    val collections: List<CollectionOverview>,
)
