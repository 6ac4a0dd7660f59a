package com.valdeno.listmonk.exceptions

/**
 * Thrown by await and awaitResponse when a call fails on the network or with an error status.
 */
class ListmonkException(message: String) : Exception(message)
