package com.valdeno.listmonk.models

/**
 * Data class representing link analytics.
 */
data class LinkAnalytics(

    /** Link clicked. */
    val url: String,

    /** Total clicks to the URL. */
    val clicks: Int
)
