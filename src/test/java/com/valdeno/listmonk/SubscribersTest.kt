/*
 * Runs the subscriber calls end to end against the ListmonkStandIn server: search and paging,
 * create and update with lists, membership actions, blocklisting, deletion, export, bounces,
 * opt-in mail and public sign-up. The lists helper reads a subscriber back and maps each list name
 * to its subscription status, and membership changes are checked through it.
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.SubscribersExtensions.addSubscriberToList
import com.valdeno.listmonk.api.SubscribersExtensions.addSubscriberToListAndExecute
import com.valdeno.listmonk.api.SubscribersExtensions.removeSubscriberFromList
import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.models.PublicSubscriptionRequest
import com.valdeno.listmonk.models.QueryRequest
import com.valdeno.listmonk.models.SubscriberListRequest
import com.valdeno.listmonk.models.SubscriberRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SubscribersTest : StandInTest() {
    private val api = client.subscribersApi

    private suspend fun lists(id: Int) = api.getSubscriber(id).await().data.lists.associate { it.name to it.subscriptionStatus }

    @Test
    fun `the page filters, orders and pages subscribers`() = calls {
        val news = newList("News")
        val offers = newList("Offers")
        newSubscriber("ann@a.org", news, preconfirm = true)
        newSubscriber("joanna@b.org", offers)
        newSubscriber("bob@c.org", news)
        newSubscriber("zed@d.org", news)
        val found = api.getSubscribers(query = "ANN", listIds = listOf(news.id)).await().data
        assertEquals(listOf("ann@a.org"), found.results.map { it.email })
        assertEquals("ANN", found.query)
        // Only Ann was preconfirmed, so only she has a confirmed membership.
        assertEquals(listOf("ann@a.org"), api.getSubscribers(subscriptionStatus = "confirmed").await().data.results.map { it.email })
        // The two lists cover all four subscribers. By email, descending, they run zed, joanna,
        // bob, ann, so page 2 at one per page is joanna. total counts all four before paging.
        val page = api.getSubscribers(2, 1, listIds = listOf(news.id, offers.id), orderBy = "email", order = "desc").await().data
        assertEquals(listOf("joanna@b.org") to 4, page.results.map { it.email } to page.total)
    }

    @Test
    fun `a subscriber is created and read back with attributes and lists`() = calls {
        val news = newList("News")
        // preconfirm makes the News membership confirmed instead of unconfirmed.
        val created = api.createSubscriber(SubscriberRequest("ann@a.org", "Ann", "enabled", listOf(news.id),
            mapOf("city" to "Lisbon"), preconfirm = true)).await().data
        val read = api.getSubscriber(created.id).await().data
        assertEquals(listOf("Ann", "enabled", mapOf("city" to "Lisbon")), listOf(read.name, read.status, read.attributes))
        assertEquals(mapOf("News" to "confirmed"), lists(created.id))
    }

    @Test
    fun `updateSubscriber changes its fields and lists`() = calls {
        val news = newList("News")
        val offers = newList("Offers")
        val ann = newSubscriber("ann@a.org", news)
        // The request's lists replace the old ones. News is dropped and Offers is added as
        // unconfirmed, since preconfirm is not set.
        val updated = api.updateSubscriber(ann.id, SubscriberRequest("ann@b.org", "Anne", "disabled", listOf(offers.id)))
            .await().data
        assertEquals(listOf("ann@b.org", "Anne", "disabled"), listOf(updated.email, updated.name, updated.status))
        assertEquals(mapOf("Offers" to "unconfirmed"), lists(ann.id))
    }

    @Test
    fun `list memberships are added, removed and unsubscribed`() = calls {
        val news = newList("News")
        val offers = newList("Offers")
        val ann = newSubscriber("ann@a.org")
        api.addSubscriberToList(ann.id, news.id).await()
        // This variant hands back a response directly, so there is no await here.
        assertTrue(api.addSubscriberToListAndExecute(ann.id, offers.id).isSuccessful)
        assertEquals(mapOf("News" to "unconfirmed", "Offers" to "unconfirmed"), lists(ann.id))
        api.removeSubscriberFromList(ann.id, news.id).await()
        api.modifySubscriberLists(SubscriberListRequest(listOf(ann.id), "unsubscribe", listOf(offers.id))).await()
        // News was removed outright, while Offers stays with the status unsubscribed, so only
        // Offers is left.
        assertEquals(mapOf("Offers" to "unsubscribed"), lists(ann.id))
    }

    @Test
    fun `subscribers are blocklisted by id, by ids and by query`() = calls {
        val news = newList("News")
        val subs = listOf("ann@a.org", "bob@b.org", "cid@c.org", "dan@d.org").map { newSubscriber(it, news) }
        api.blocklistSubscriber(subs[0].id).await()
        api.blocklistSubscribers(listOf(subs[1].id)).await()
        api.blocklistSubscribersByQuery(QueryRequest("cid")).await()
        assertEquals(listOf("blocklisted", "blocklisted", "blocklisted", "enabled"),
            subs.map { api.getSubscriber(it.id).await().data.status })
        // Blocklisting also marks every membership of that subscriber as unsubscribed.
        assertEquals(mapOf("News" to "unsubscribed"), lists(subs[0].id))
    }

    @Test
    fun `subscribers are deleted by id, by ids and by query`() = calls {
        val subs = listOf("ann@a.org", "bob@b.org", "cid@c.org", "dan@d.org", "eve@e.org").map { newSubscriber(it) }
        api.deleteSubscriber(subs[0].id).await()
        api.deleteSubscribers(listOf(subs[1].id, subs[2].id)).await()
        api.deleteSubscribersByQuery(QueryRequest("dan")).await()
        // Ann goes by id, Bob and Cid together, and Dan by query, so only Eve remains.
        assertEquals(listOf("eve@e.org"), api.getSubscribers().await().data.results.map { it.email })
    }

    @Test
    fun `a subscriber's data is exported raw`() = calls {
        val ann = newSubscriber("ann@a.org", newList("News"))
        standIn.recordBounce(ann.id)
        // The export is raw JSON without the data envelope. It holds the profile with its lists
        // and the bounces, and recordBounce's default type is hard.
        val export = api.exportSubscriber(ann.id).await().string()
        assertTrue(""""email":"ann@a.org"""" in export && """"name":"News"""" in export && """"type":"hard"""" in export)
    }

    @Test
    fun `bounces are listed and cleared`() = calls {
        val ann = newSubscriber("ann@a.org")
        standIn.recordBounce(ann.id, type = "soft", source = "smtp")
        val bounce = api.getSubscriberBounces(ann.id).await().data.single()
        assertEquals(listOf(ann.id, "soft", "smtp"), listOf(bounce.subscriber_id, bounce.type, bounce.source))
        api.deleteSubscriberBounces(ann.id).await()
        assertEquals(0, api.getSubscriberBounces(ann.id).await().data.size)
    }

    @Test
    fun `an opt-in confirmation is mailed`() = calls {
        val ann = newSubscriber("ann@a.org", newList("News"), newList("Offers"))
        assertEquals(true, api.sendOptinConfirmation(ann.id).await().data)
        val mail = standIn.outbox.single()
        // Both memberships are unconfirmed, so both list names appear in the mail, in the order
        // the lists were joined.
        assertEquals("ann@a.org" to "Confirm your subscription to: News, Offers", mail.to to mail.body)
    }

    @Test
    fun `a public sign-up needs no credentials`() = calls {
        val news = newList("News", "public")
        // This client has no user or token. The server skips its credential check for paths under
        // /api/public/.
        val public = ListmonkClient(standIn.url).subscribersApi
        // The true is sent as preconfirm_subscriptions, so News becomes confirmed. The attributes
        // map is stored as the subscriber's attribs.
        public.createPublicSubscription(PublicSubscriptionRequest("ann@a.org", "Ann", listOf(news.id), true,
            mapOf("plan" to "free"))).await()
        val ann = api.getSubscribers(query = "ann@a.org").await().data.results.single()
        assertEquals(mapOf("plan" to "free"), ann.attributes)
        assertEquals(mapOf("News" to "confirmed"), lists(ann.id))
    }
}
