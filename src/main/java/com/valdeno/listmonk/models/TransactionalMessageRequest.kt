/*
 * Holds the fields for sending a transactional message, with Jackson mapping them to snake_case
 * keys, and rejects bad input in its constructor.
 */
package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request object for sending a transactional message.
 */
data class TransactionalMessageRequest(
    @param:JsonProperty(value = "subscriber_email")
    val subscriberEmail: String? = null,

    @param:JsonProperty(value = "subscriber_id")
    val subscriberId: Int? = null,

    @param:JsonProperty(value = "template_id")
    val templateId: Int,

    val data: Map<String, Any> = emptyMap(),
    @param:JsonProperty(value = "content_type")
    val contentType: String = "html",
    val messenger: String = "email"
) {
    init {
        // Both may be set; require throws IllegalArgumentException only when both are null.
        require(subscriberEmail != null || subscriberId != null) {
            "Either subscriberEmail or subscriberId must be provided"
        }
        // The match is case-sensitive, so "HTML" fails.
        require(contentType in listOf("html", "markdown", "plain")) {
            "contentType must be one of: html, markdown, plain"
        }
    }
}
