/*
 * Serializable content holding a list of parts, each of which may be null.
 */
package com.cd.comment_generator.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class ContentEntity(val parts: List<PartEntity?>)
