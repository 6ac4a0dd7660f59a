/*
 * Holds one page of items of any type plus paging counts.
 */
package com.valdeno.listmonk.models

data class PagedResult<T>(
    val results: List<T>,
    val query: String,
    val total: Int,
    val per_page: Int,
    val page: Int
)
