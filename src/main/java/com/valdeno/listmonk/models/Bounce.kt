/*
 * Records one bounce, where campaign_id may be null and only createdAt takes its JSON name from
 * JsonProperty.
 */
package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

data class Bounce(
    val id: Int,
    val subscriber_id: Int,
    val campaign_id: Int?,
    val type: String,
    val source: String,
    val meta: Map<String, Any>,
    @JsonProperty("created_at") val createdAt: String
)
