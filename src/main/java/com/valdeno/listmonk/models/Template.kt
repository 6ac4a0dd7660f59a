package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.ZonedDateTime

/**
 * Represents a Listmonk template.
 */
data class Template(
    val id: Int,
    val name: String,
    val type: String,
    val subject: String?,
    val body: String?,
    @param:JsonProperty(value = "is_default")
    val isDefault: Boolean = false,
    @param:JsonProperty(value = "created_at")
    val createdAt: ZonedDateTime? = null,
    @param:JsonProperty(value = "updated_at")
    val updatedAt: ZonedDateTime? = null,
)
