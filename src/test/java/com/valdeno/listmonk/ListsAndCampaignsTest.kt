/*
 * Runs the list and campaign calls end to end against the ListmonkStandIn server: create, read,
 * update, delete, paging, preview, status changes, test sends and analytics. Mail and tracking are
 * checked through standIn.outbox and its recordView and recordClick helpers. newCampaign gives
 * each campaign the subject "<name> news" and the body "<p><name></p>", and ties it to the given
 * lists.
 */
package com.valdeno.listmonk

import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.api.awaitResponse
import com.valdeno.listmonk.models.CampaignArchiveRequest
import com.valdeno.listmonk.models.CampaignRequest
import com.valdeno.listmonk.models.CampaignStatusRequest
import com.valdeno.listmonk.models.CampaignTestRequest
import com.valdeno.listmonk.models.ListRequest
import com.valdeno.listmonk.models.ListSubscribers
import com.valdeno.listmonk.models.PublicList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class ListsAndCampaignsTest : StandInTest() {
    private val lists = client.listsApi
    private val campaigns = client.campaignsApi

    private suspend fun newCampaign(name: String, vararg lists: ListSubscribers) = campaigns.createCampaign(
        CampaignRequest(name, "$name news", "team@a.org", "html", "<p>$name</p>", lists = lists.map { it.id })
    ).await().data

    @Test
    fun `lists are created, read, updated and deleted`() = calls {
        val news = newList("News")
        newList("Offers")
        lists.updateList(news.id, ListRequest("Weekly", "public", "double", arrayOf("mail"), "Every week")).await()
        val read = lists.getList(news.id).await().data
        assertEquals(listOf("Weekly", "public", "double", "Every week", "mail"),
            listOf(read.name, read.type, read.optin, read.description, read.tags.single()))
        lists.deleteList(news.id).await()
        assertEquals(listOf("Offers"), lists.getLists().await().data.results.map { it.name })
    }

    @Test
    fun `public lists come as a bare array`() = calls {
        val news = newList("News", "public")
        newList("Staff")
        // Staff is private by newList's default, so only News comes back, as a bare JSON array of
        // uuid and name. The server sets the uuid on creation, hence !!.
        assertEquals(listOf(PublicList(news.uuid!!, "News")), lists.getPublicLists().await())
    }

    @Test
    fun `campaigns are created, paged, read, updated and deleted`() = calls {
        val news = newList("News")
        val first = newCampaign("Spring", news)
        newCampaign("Summer")
        // The server stores a campaign's lists as full list rows, so the reply names News rather
        // than giving only its id.
        assertEquals(listOf("draft", "News"), listOf(first.status, first.lists!!.single().name))
        // With page 2 and one per page, the server skips (2 - 1) * 1 = 1 campaign, which leaves
        // Summer.
        assertEquals(listOf("Summer"), campaigns.getCampaigns(2, 1).await().data.results.map { it.name })
        // lists is sent even when empty, because the server requires that field on both create and
        // update.
        campaigns.updateCampaign(first.id, CampaignRequest("Autumn", "Leaves", "team@a.org", lists = listOf())).await()
        assertEquals("Leaves", campaigns.getCampaign(first.id).await().data.subject)
        campaigns.deleteCampaign(first.id).await()
        assertEquals(404, campaigns.getCampaign(first.id).awaitResponse().code())
    }

    @Test
    fun `a campaign preview is raw HTML`() = calls {
        // The preview comes as text/html without the {"data": ...} envelope, so the raw body is
        // read.
        assertEquals("<p>Spring</p>", campaigns.getCampaignPreview(newCampaign("Spring").id).await().string())
    }

    @Test
    fun `running a campaign mails its lists' subscribers that are not blocklisted`() = calls {
        val news = newList("News")
        newSubscriber("ann@a.org", news)
        client.subscribersApi.blocklistSubscriber(newSubscriber("bob@b.org", news).id).await()
        newSubscriber("cid@c.org")
        val spring = newCampaign("Spring", news)
        val running = campaigns.changeCampaignStatus(spring.id, CampaignStatusRequest("running")).await().data
        // Ann gets the mail. Bob is skipped as blocklisted, and Cid is on no list. So to_send and
        // sent are both 1, and the outbox holds only Ann's address.
        assertEquals(listOf("running", 1, 1), listOf(running.status, running.to_send, running.sent))
        assertNotNull(running.started_at)
        assertEquals(listOf("ann@a.org"), standIn.outbox.map { it.to })
    }

    @Test
    fun `running campaigns report their stats`() = calls {
        val spring = newCampaign("Spring", newList("News"))
        newCampaign("Summer")
        campaigns.changeCampaignStatus(spring.id, CampaignStatusRequest("running")).await()
        val stats = campaigns.getRunningCampaignsStats().await().data.single()
        // Summer never runs, so single() finds exactly one entry. to_send is 0 because News has no
        // subscribers.
        assertEquals(listOf(spring.id, "Spring", "running", 0), listOf(stats.id, stats.name, stats.status, stats.to_send))
    }

    @Test
    fun `a campaign is archived`() = calls {
        // The server requires archive and echoes it back, so this reply shows that
        // CampaignArchiveRequest() serializes archive as true.
        assertEquals(true, campaigns.archiveCampaign(newCampaign("Spring").id, CampaignArchiveRequest()).await().data.archive)
    }

    @Test
    fun `a test send mails the given subscribers and emails, and needs one`() = calls {
        val ann = newSubscriber("ann@a.org")
        val spring = newCampaign("Spring")
        campaigns.testCampaign(spring.id, CampaignTestRequest(listOf(ann.id), listOf("qa@a.org"))).await()
        // Mail goes first to the subscribers given by id and then to the plain addresses, in that
        // order. A request with neither gets 400.
        assertEquals(listOf("ann@a.org", "qa@a.org"), standIn.outbox.map { it.to })
        assertEquals("Spring news", standIn.outbox.first().subject)
        assertEquals(400, campaigns.testCampaign(spring.id, CampaignTestRequest()).awaitResponse().code())
    }

    @Test
    fun `analytics count views and clicks a day and clicks a link`() = calls {
        val spring = newCampaign("Spring")
        val summer = newCampaign("Summer")
        standIn.recordView(spring.id)
        standIn.recordView(spring.id)
        standIn.recordView(summer.id)
        standIn.recordClick(spring.id, "https://a.org/x")
        // Both Spring views are dated today, so they form one entry with count 2. Without
        // campaign_id, all three views fall on that same date, giving count 3. A run that crosses
        // midnight would split them into two entries.
        assertEquals(2, campaigns.getCampaignAnalytics("views", spring.id).await().data.views!!.single().count)
        assertEquals(3, campaigns.getCampaignAnalytics("views").await().data.views!!.single().count)
        val link = campaigns.getCampaignAnalytics("links", spring.id).await().data.links!!.single()
        assertEquals("https://a.org/x" to 1, link.url to link.clicks)
        assertEquals(2, campaigns.getCampaign(spring.id).await().data.views)
        assertEquals(400, campaigns.getCampaignAnalytics("opens").awaitResponse().code())
    }
}
