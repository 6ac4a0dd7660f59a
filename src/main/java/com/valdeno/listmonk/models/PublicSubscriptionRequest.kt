/*
 * Lists go by numeric id; preconfirmation defaults off, attributes to null.
 */
package com.valdeno.listmonk.models

data class PublicSubscriptionRequest(
    val email: String,
    val name: String,
    val lists: List<Int>,
    val preconfirm_subscriptions: Boolean = false,
    val attributes: Map<String, Any>? = null
)
