/*
 * Carries the fields of a list request; tags and description default to empty.
 */
package com.valdeno.listmonk.models

data class ListRequest(
    val name: String,
    val type: String,
    val optin: String,
    val tags: Array<String> = arrayOf(),
    val description: String = ""
)
