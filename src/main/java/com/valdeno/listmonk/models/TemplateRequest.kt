package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request object for creating a new template.
 */
data class TemplateRequest(
    val name: String,
    val type: String = "email",
    val subject: String? = null,
    val body: String? = null,
    @param:JsonProperty(value = "is_default")
    val isDefault: Boolean = false,
)
