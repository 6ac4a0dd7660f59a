package com.valdeno.listmonk.models

/**
 * Data class for test sending a campaign to given subscribers or emails.
 */
data class CampaignTestRequest(

    /** List of IDs of subscribers to which the campaign's template and message should be test sent. */
    val subscribers: List<Int>? = null,

    /** List of emails of subscribers to which the campaign's template and message should be test sent. */
    val emails: List<String>? = null
)
