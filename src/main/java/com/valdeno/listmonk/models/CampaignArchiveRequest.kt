/*
 * Carries one archive flag for a campaign, defaulting to true.
 */
package com.valdeno.listmonk.models

data class CampaignArchiveRequest(
    val archive: Boolean = true
)
