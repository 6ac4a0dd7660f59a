/*
 * Groups view, click and link analytics lists, each defaulting to null.
 */
package com.valdeno.listmonk.models

data class CampaignAnalytics(
    val views: List<AnalyticsData>? = null,
    val clicks: List<AnalyticsData>? = null,
    val links: List<LinkAnalytics>? = null
)
