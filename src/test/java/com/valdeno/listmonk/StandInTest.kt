/*
 * Base class for the tests. JUnit builds a new instance for each test method, and that is what
 * makes standIn and client belong to a single test; stopStandIn shuts the server after the test.
 * calls runs a suspend test body under runBlocking. newSubscriber names each subscriber after the
 * part of its email before "@".
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.models.ListRequest
import com.valdeno.listmonk.models.ListSubscribers
import com.valdeno.listmonk.models.Subscriber
import com.valdeno.listmonk.models.SubscriberRequest
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import stubs.ListmonkStandIn

/** Each test gets a fresh Listmonk stand-in on loopback and a client signed in to it. */
abstract class StandInTest {
    val standIn = ListmonkStandIn("admin", "secret")
    val client = ListmonkClient(standIn.url, "admin", "secret")

    @AfterEach
    fun stopStandIn() = standIn.stop()

    fun calls(block: suspend () -> Unit) = runBlocking { block() }

    suspend fun newList(name: String, type: String = "private"): ListSubscribers =
        client.listsApi.createList(ListRequest(name, type, "single")).await().data

    suspend fun newSubscriber(email: String, vararg lists: ListSubscribers, preconfirm: Boolean = false): Subscriber =
        client.subscribersApi.createSubscriber(
            SubscriberRequest(email, email.substringBefore("@"), lists = lists.map { it.id }, preconfirm = preconfirm)
        ).await().data
}
