package com.valdeno.listmonk.models

/**
 * Data class used to update the status of a Listmonk campaign.
 */
data class CampaignStatusRequest(

    /** Status of the campaign. Possible values are: draft, scheduled, running, finished, cancelled, paused. */
    val status: String
)
