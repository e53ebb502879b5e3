/*
 * Serializable wrapper for one candidate whose content may be null.
 */
package com.cd.comment_generator.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class CandidateEntity(val content: ContentEntity?)
