/*
 * Wraps one query string in an object of its own.
 */
package com.valdeno.listmonk.models

data class QueryRequest(
    val query: String
)
