/*
 * The example from the README: what a user of this library writes. Arguments: base URL, API user,
 * token.
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.SubscribersExtensions.addSubscriberToList
import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.models.ListRequest
import com.valdeno.listmonk.models.SubscriberRequest
import com.valdeno.listmonk.models.TemplateRequest
import com.valdeno.listmonk.models.TransactionalMessageRequest
import kotlinx.coroutines.runBlocking

/**
 * runBlocking gives main a coroutine, so the suspend await calls run one after another. Any
 * failing call throws ListmonkException, which is not caught and so ends the program.
 */
fun main(args: Array<String>) = runBlocking {
    val client = ListmonkClient(args[0], args[1], args[2])

    val list = client.listsApi.createList(ListRequest("Newsletter", "public", "single")).await().data
    println("Created list ${list.id}: ${list.name}")

    val created = client.subscribersApi.createSubscriber(
        SubscriberRequest("ann@example.com", "Ann", lists = emptyList(), attributes = mapOf("city" to "Lisbon"))
    ).await().data
    // The subscriber was created with no lists, so the object returned then shows no memberships.
    // It is fetched again after joining so its lists can be printed.
    client.subscribersApi.addSubscriberToList(created.id, list.id).await()
    val subscriber = client.subscribersApi.getSubscriber(created.id).await().data
    println("Subscriber ${subscriber.id}: ${subscriber.email}, lists " +
        subscriber.lists.joinToString { "${it.name} (${it.subscriptionStatus})" })

    val template = client.templatesApi.createTemplate(
        TemplateRequest("Welcome", "tx", "Welcome, {{ name }}", "<p>Hello {{ name }} from {{ city }}</p>")
    ).await().data
    println("Created template ${template.id}: ${template.name}")

    // The template's {{ name }} and {{ city }} are filled from the data map. city is read back
    // from the stored attributes, and !! throws if it is missing.
    val sent = client.transactionalApi.sendTransactionalMessage(
        TransactionalMessageRequest(
            subscriberId = subscriber.id,
            templateId = template.id,
            data = mapOf("name" to subscriber.name, "city" to subscriber.attributes["city"]!!)
        )
    ).await().data
    println("Transactional message sent: $sent")
}
