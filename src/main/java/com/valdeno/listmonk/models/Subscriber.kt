/*
 * Subscriber record; Jackson maps the JSON keys attribs, created_at and updated_at onto renamed
 * constructor parameters, with both timestamps typed as ZonedDateTime.
 */
package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.ZonedDateTime

data class Subscriber(
    val id: Int,
    val uuid: String,
    val email: String,
    val name: String,
    @param:JsonProperty("attribs") val attributes: Map<String, Any>,
    val status: String,
    val lists: List<ListSubscription>,
    @param:JsonProperty("created_at") val createdAt: ZonedDateTime,
    @param:JsonProperty("updated_at") val updatedAt: ZonedDateTime
)
