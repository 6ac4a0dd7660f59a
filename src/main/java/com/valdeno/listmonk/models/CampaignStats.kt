package com.valdeno.listmonk.models

import java.time.ZonedDateTime

/**
 * Data class representing campaign statistics.
 */
data class CampaignStats(

    /** Unique ID of the campaign. */
    val id: Int,

    /** Internal campaign name. */
    val name: String,

    /** Campaign status. Possible values are: draft, scheduled, running, finished, cancelled, paused. */
    val status: String,

    /** Total number of subscribers the campaign is to be sent to. */
    val to_send: Int,

    /** Total number of subscribers sent the campaign. */
    val sent: Int,

    /** Timestamp of when the campaign started sending. */
    val started_at: ZonedDateTime?,

    /** Timestamp of when the stats were last updated. */
    val updated_at: ZonedDateTime?
)
