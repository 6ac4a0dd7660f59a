package com.valdeno.listmonk.models

/**
 * Data class used for creating or updating a Listmonk campaign.
 */
data class CampaignRequest(

    /** Name of the campaign. */
    val name: String,

    /** Subject line of the message to be sent to recipients. */
    val subject: String,

    /** Email from address. */
    val from_email: String,

    /**
     * Content format. Possible values of:
     * - richtext: Usually generated from WYSWIG editors such as TinyMCE and Quill.
     * - html: Uses an HTML code editor.
     * - markdown:
     * - plain:
     */
    val content_type: String = "richtext",

    /**
     * HTML content of the campaign.
     */
    val body: String? = null,

    /**
     * Version of body that will be used on end clients that cannot render HTML (for plain-text email programs).
     */
    val altbody: String? = null,

    /** Template ID */
    val template_id: Int? = null,

    /** IDs of the mailing lists the campaign is sent to. */
    val lists: List<Int>,

    /** List of campaign tags */
    val tags: Array<String>? = emptyArray(),

    /**
     * Messenger system used for sending the campaign, eg. email.
     */
    val messenger: String = "email",

    /**
     * Campaign type. There are possible values:
     * - regular: Standard campaigns.
     * - optin: Double opt-in email campaigns.
     */
    val type: String = "regular",

    /**
     * Scheduled time of delivery in ISO 8601 format.
     */
    val send_at: String? = null,

    /** Whether the campaign should be publicly archived and appear on a public campaign list. */
    val archive: Boolean? = false
)
