/*
 * Holds one campaign record whose property names mostly match snake_case JSON keys as written,
 * while Jackson annotations map the created_at and updated_at keys onto camelCase properties.
 */
package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.ZonedDateTime

data class Campaign(
    val id: Int,
    val uuid: String,
    val name: String,
    val subject: String,
    val from_email: String?,
    val body: String?,
    val altbody: String?,
    val content_type: String?,
    val send_at: ZonedDateTime?,
    val status: String,
    val tags: Array<String>? = arrayOf(),
    val template_id: Int?,
    val messenger: String?,
    val type: String?,
    val lists: List<ListSubscribers>? = emptyList(),
    val started_at: ZonedDateTime?,
    val to_send: Int?,
    val sent: Int?,
    val views: Int?,
    val clicks: Int?,
    val bounces: Int?,
    @JsonProperty("created_at")
    val createdAt: ZonedDateTime?,
    @JsonProperty("updated_at")
    val updatedAt: ZonedDateTime?,
    val archive: Boolean? = false,
    val archive_slug: String? = null,
    val archive_meta: Map<String, Any>? = null
)
