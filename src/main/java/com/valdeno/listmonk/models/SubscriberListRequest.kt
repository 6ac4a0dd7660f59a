/*
 * Carries subscriber ids, an action and target list ids; status defaults null.
 */
package com.valdeno.listmonk.models

data class SubscriberListRequest(
    val ids: List<Int>,
    val action: String,
    val target_list_ids: List<Int>,
    val status: String? = null
)
