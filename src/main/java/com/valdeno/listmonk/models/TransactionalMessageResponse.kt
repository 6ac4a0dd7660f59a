package com.valdeno.listmonk.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Response from sending a transactional message.
 */
data class TransactionalMessageResponse(
    val success: Boolean,
    @JsonProperty("message_id")
    val messageId: String? = null,
    val error: String? = null
)
