/*
 * Models a list whose snake_case created_at and updated_at JSON keys map to zoned timestamps.
 */
package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.time.ZonedDateTime

/**
 * Only name has no default; id defaults to 0 and the other fields to null or empty.
 */
data class ListSubscribers(
    val id: Int = 0,
    val uuid: String? = null,
    val name: String,
    val type: String? = null,
    val optin: String? = null,
    val tags: Array<String> = arrayOf(),
    val description: String = "",
    @JsonProperty("created_at") val createdAt: ZonedDateTime? = null,
    @JsonProperty("updated_at") val updatedAt: ZonedDateTime? = null
)
