/*
 * Serializable request that carries a list of non-null content entries.
 */
package com.cd.comment_generator.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class GeminiRequestEntity(val contents: List<ContentEntity>)
