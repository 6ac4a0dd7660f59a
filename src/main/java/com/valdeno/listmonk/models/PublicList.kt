/*
 * Pairs a list's uuid with its name; it holds no numeric id.
 */
package com.valdeno.listmonk.models

data class PublicList(
    val uuid: String,
    val name: String
)
