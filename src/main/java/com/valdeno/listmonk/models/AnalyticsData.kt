/*
 * Holds one count for a date that is kept as an unparsed string.
 */
package com.valdeno.listmonk.models

data class AnalyticsData(
    val date: String,
    val count: Int
)
