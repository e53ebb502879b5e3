/*
 * Holds a serialized response's candidate list, where the list and each entry may be null.
 */
package com.cd.comment_generator.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class GeminiResponseEntity(
    val candidates: List<CandidateEntity?>?
)
