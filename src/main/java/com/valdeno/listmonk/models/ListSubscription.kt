package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a list subscription for a subscriber
 */
data class ListSubscription(
    @JsonProperty("subscription_id")
    val subscriptionId: Int,
    @JsonProperty("list_id")
    val listId: Int,
    val id: Int,
    val uuid: String,
    val name: String,
    val type: String,
    val optin: String,
    val tags: Array<String>? = arrayOf(),
    val description: String = "",
    @JsonProperty("subscription_status")
    val subscriptionStatus: String,
    @JsonProperty("subscription_created_at")
    val subscriptionCreatedAt: String? = null,
    @JsonProperty("subscription_updated_at")
    val subscriptionUpdatedAt: String? = null,
    @JsonProperty("subscription_meta")
    val subscriptionMeta: Map<String, Any>? = null,
    @JsonProperty("created_at")
    val createdAt: String? = null,
    @JsonProperty("updated_at")
    val updatedAt: String? = null
)
