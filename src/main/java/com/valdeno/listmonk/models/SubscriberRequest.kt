package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request object for creating or updating a subscriber.
 */
data class SubscriberRequest(
    val email: String,
    val name: String,
    val status: String? = "enabled",
    val lists: List<Int>,
    @param:JsonProperty(value = "attribs") val attributes: Map<String, Any>? = null,
    val preconfirm: Boolean? = false
)
