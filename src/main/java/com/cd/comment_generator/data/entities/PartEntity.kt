/*
 * Serializable part holding a single text value, which may be null.
 */
package com.cd.comment_generator.data.entities

import kotlinx.serialization.Serializable

@Serializable
data class PartEntity(
    val text: String?
)
