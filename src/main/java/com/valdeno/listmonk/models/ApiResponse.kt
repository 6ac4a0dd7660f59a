/*
 * Wraps any endpoint's payload in data, and status defaults to null when absent.
 */
package com.valdeno.listmonk.models

data class ApiResponse<T>(
    val data: T,
    val status: String? = null
)
