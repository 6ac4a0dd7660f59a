/*
 * A stand-in for the Listmonk server, not the server: a small in-memory HTTP service on loopback,
 * written from this library's own API interfaces and models, so that the client's calls can be run
 * end to end in tests and by the example. Mail is not sent but kept in `outbox` and printed.
 * Run alone: main(port, user, token).
 */
package stubs

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartReader
import okio.Buffer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.UUID

typealias Row = MutableMap<String, Any?>

private val Row.id get() = this["id"] as Int

/** One mail the stand-in would have sent. */
data class Mail(val to: String, val subject: String, val body: String, val note: String = "")

class ListmonkStandIn(private val user: String, private val token: String, port: Int = 0) {
    private class Fail(val code: Int, message: String) : Exception(message)

    private class Table(val kind: String) {
        var next = 1
        val rows = sortedMapOf<Int, Row>()

        fun add(fields: Map<String, Any?>): Row {
            val now = now()
            val row = mutableMapOf<String, Any?>("id" to next, "uuid" to UUID.randomUUID().toString(),
                "created_at" to now, "updated_at" to now)
            row.putAll(fields)
            rows[next++] = row
            return row
        }

        operator fun get(id: Any?): Row = rows[(id as Number).toInt()] ?: throw Fail(404, "$kind $id not found")

        fun update(id: Int, fields: Map<String, Any?>): Row =
            get(id).apply { putAll(fields); put("updated_at", now()) }

        fun remove(id: Int): Boolean = rows.remove(get(id).id) != null
    }

    private data class Event(val campaignId: Int, val kind: String, val url: String?, val date: String)

    private val mapper = jacksonObjectMapper()
    private val lists = Table("list")
    private val subscribers = Table("subscriber")
    private val campaigns = Table("campaign")
    private val templates = Table("template")
    private val bounces = Table("bounce")
    private val events = mutableListOf<Event>()
    private var nextSubscriptionId = 1

    /** Memberships by subscriber id, then list id. */
    private val members = mutableMapOf<Int, MutableMap<Int, Row>>()

    val outbox = mutableListOf<Mail>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    /** Records a bounce; the client has no call for it. */
    fun recordBounce(subscriberId: Int, campaignId: Int? = null, type: String = "hard", source: String = "api") {
        bounces.add(mapOf("subscriber_id" to subscribers[subscriberId].id, "campaign_id" to campaignId,
            "type" to type, "source" to source, "meta" to emptyMap<String, Any>()))
    }

    fun recordView(campaignId: Int) = record(campaignId, "views", null)

    fun recordClick(campaignId: Int, url: String) = record(campaignId, "clicks", url)

    private fun record(campaignId: Int, kind: String, url: String?) {
        val campaign = campaigns[campaignId]
        campaign[kind] = campaign[kind] as Int + 1
        events += Event(campaignId, kind, url, LocalDate.now().toString())
    }

    private fun mail(mail: Mail) {
        outbox += mail
        println("outbox: $mail".replace("\n", "\\n"))
    }

    private fun handle(exchange: HttpExchange) {
        val (code, type, bytes) = try {
            when (val result = route(exchange)) {
                is Raw -> Triple(200, result.type, result.text.toByteArray())
                else -> Triple(200, "application/json", mapper.writeValueAsBytes(mapOf("data" to result)))
            }
        } catch (e: Fail) {
            Triple(e.code, "application/json", mapper.writeValueAsBytes(mapOf("message" to e.message)))
        } catch (e: Exception) {
            Triple(400, "application/json", mapper.writeValueAsBytes(mapOf("message" to e.toString())))
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** An answer sent as it is, without the {"data": ...} envelope. */
    private class Raw(val type: String, val text: String)

    private fun route(exchange: HttpExchange): Any? {
        val url = "http://localhost${exchange.requestURI}".toHttpUrl()
        val path = url.encodedPath
        if (!path.startsWith("/api/public/") &&
            exchange.requestHeaders.getFirst("Authorization") != "token $user:$token") {
            throw Fail(403, "invalid credentials")
        }
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val bytes = exchange.requestBody.readBytes()
        val parts = if (contentType.startsWith("multipart/")) readMultipart(bytes, contentType) else emptyList()
        val json = parts.find { it.first == "data" }?.let { String(it.third) } ?: String(bytes)
        val parsed: Any? = if (json.isBlank()) null else mapper.readValue(json, Any::class.java)
        @Suppress("UNCHECKED_CAST")
        val body = parsed as? Map<String, Any?> ?: emptyMap()
        val id = url.pathSegments.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val key = exchange.requestMethod + " " + path.replace(Regex("/\\d+(?=/|$)"), "/#")
        val page = url.queryParameter("page")?.toInt() ?: 1
        val perPage = url.queryParameter("per_page")?.toInt() ?: 20

        return when (key) {
            "GET /api/lists" -> paged(lists.rows.values.toList(), "", page, perPage)
            "GET /api/public/lists" -> Raw("application/json", mapper.writeValueAsString(
                lists.rows.values.filter { it["type"] == "public" }.map { mapOf("uuid" to it["uuid"], "name" to it["name"]) }))
            "GET /api/lists/#" -> lists[id]
            "POST /api/lists" -> lists.add(listFields(body))
            "PUT /api/lists/#" -> lists.update(id, listFields(body))
            "DELETE /api/lists/#" -> lists.remove(id).also { members.values.forEach { it.remove(id) } }

            "GET /api/subscribers" -> {
                val query = url.queryParameter("query")
                val listIds = url.queryParameterValues("list_id").map { it!!.toInt() }
                val status = url.queryParameter("subscription_status")
                val orderBy = url.queryParameter("order_by") ?: "id"
                if (orderBy !in setOf("id", "email", "name", "created_at", "updated_at")) throw Fail(400, "bad order_by")
                val found = matching(query).filter { sub ->
                    val own = members[sub.id].orEmpty()
                    (listIds.isEmpty() || listIds.any { it in own }) &&
                        (status == null || own.values.any { it["subscription_status"] == status })
                }.sortedWith(compareBy { it[orderBy] as Comparable<*> })
                val ordered = if (url.queryParameter("order") == "desc") found.reversed() else found
                paged(ordered.map(::render), query.orEmpty(), page, perPage)
            }
            "GET /api/subscribers/#" -> render(subscribers[id])
            "POST /api/subscribers" -> {
                val sub = subscribers.add(subscriberFields(body) + ("attribs" to (body["attribs"] ?: emptyMap<String, Any>())))
                sub.putIfAbsent("status", "enabled")
                setLists(sub.id, body)
                render(sub)
            }
            "PUT /api/subscribers/#" -> {
                val sub = subscribers.update(id, subscriberFields(body))
                setLists(id, body)
                render(sub)
            }
            "PUT /api/subscribers/lists" -> {
                val action = body.need("action")
                for (sub in ints(body.need("ids"))) for (list in ints(body.need("target_list_ids"))) {
                    subscribers[sub]
                    val own = members.getOrPut(sub) { mutableMapOf() }
                    when (action) {
                        "add" -> join(sub, lists[list].id, body["status"] as String? ?: "unconfirmed")
                        "remove" -> own.remove(list)
                        "unsubscribe" -> own[list]?.put("subscription_status", "unsubscribed")
                        else -> throw Fail(400, "unknown action $action")
                    }
                }
                true
            }
            "PUT /api/subscribers/#/blocklist" -> blocklist(listOf(subscribers[id]))
            "PUT /api/subscribers/blocklist" -> blocklist(ints(parsed).map { subscribers[it] })
            "PUT /api/subscribers/query/blocklist" -> blocklist(matching(body.need("query") as String))
            "DELETE /api/subscribers/#" -> delete(listOf(subscribers[id]))
            "DELETE /api/subscribers" -> delete(url.queryParameterValues("id").map { subscribers[it!!.toInt()] })
            "POST /api/subscribers/query/delete" -> delete(matching(body.need("query") as String))
            "GET /api/subscribers/#/export" -> Raw("application/json", mapper.writeValueAsString(
                mapOf("profile" to render(subscribers[id]), "bounces" to bouncesOf(id))))
            "GET /api/subscribers/#/bounces" -> bouncesOf(subscribers[id].id)
            "DELETE /api/subscribers/#/bounces" -> {
                subscribers[id]
                bounces.rows.values.removeIf { it["subscriber_id"] == id }
                true
            }
            "POST /api/subscribers/#/optin" -> {
                val sub = subscribers[id]
                val pending = members[id].orEmpty().filter { it.value["subscription_status"] == "unconfirmed" }
                mail(Mail(sub["email"] as String, "Confirm your subscription",
                    "Confirm your subscription to: " + pending.keys.joinToString { lists[it]["name"] as String }))
                true
            }
            "POST /api/public/subscription" -> {
                val email = body.need("email")
                val sub = subscribers.rows.values.find { it["email"] == email } ?: subscribers.add(mapOf("email" to email,
                    "name" to body.need("name"), "status" to "enabled", "attribs" to (body["attributes"] ?: emptyMap<String, Any>())))
                val status = if (body["preconfirm_subscriptions"] == true) "confirmed" else "unconfirmed"
                ints(body.need("lists")).forEach { join(sub.id, lists[it].id, status) }
                true
            }

            "GET /api/campaigns" -> paged(campaigns.rows.values.toList(), "", page, perPage)
            "GET /api/campaigns/#" -> campaigns[id]
            "GET /api/campaigns/#/preview" -> Raw("text/html", campaigns[id]["body"] as String? ?: "")
            "GET /api/campaigns/running/stats" -> campaigns.rows.values.filter { it["status"] == "running" }.map { campaign ->
                campaign.filterKeys { it in setOf("id", "name", "status", "to_send", "sent", "started_at", "updated_at") }
            }
            "POST /api/campaigns" -> campaigns.add(campaignFields(body) + mapOf("status" to "draft", "to_send" to 0,
                "sent" to 0, "views" to 0, "clicks" to 0, "bounces" to 0, "started_at" to null))
            "PUT /api/campaigns/#" -> campaigns.update(id, campaignFields(body))
            "DELETE /api/campaigns/#" -> campaigns.remove(id)
            "PUT /api/campaigns/#/status" -> {
                // The whole campaign is mailed inside this request, so to_send and sent are
                // already final in the reply. A Listmonk server instead hands a running campaign
                // to its background sender, and the counts rise after the reply.
                val campaign = campaigns.update(id, mapOf("status" to body.need("status")))
                if (campaign["status"] == "running") {
                    @Suppress("UNCHECKED_CAST")
                    val listIds = (campaign["lists"] as List<Row>).map { it.id }
                    val recipients = subscribers.rows.values.filter { sub ->
                        sub["status"] != "blocklisted" && members[sub.id].orEmpty().keys.any { it in listIds }
                    }
                    campaign["started_at"] = now()
                    campaign["to_send"] = recipients.size
                    recipients.forEach { sendCampaign(campaign, it["email"] as String) }
                    campaign["sent"] = recipients.size
                }
                campaign
            }
            "PUT /api/campaigns/#/archive" -> campaigns.update(id, mapOf("archive" to body.need("archive")))
            "POST /api/campaigns/#/test" -> {
                val campaign = campaigns[id]
                val emails = ints(body["subscribers"] ?: emptyList<Int>()).map { subscribers[it]["email"] as String } +
                    (body["emails"] as List<*>? ?: emptyList<String>()).map { it as String }
                if (emails.isEmpty()) throw Fail(400, "no subscribers or emails to test")
                emails.forEach { sendCampaign(campaign, it) }
                true
            }

            "GET /api/templates" -> templates.rows.values.toList()
            "GET /api/templates/#" -> templates[id]
            "POST /api/templates" -> templates.add(templateFields(body))
            "PUT /api/templates/#" -> templates.update(id, templateFields(body))
            "DELETE /api/templates/#" -> templates.remove(id)
            "PUT /api/templates/#/default" -> {
                val template = templates[id]
                templates.rows.values.forEach { it["is_default"] = it === template }
                template
            }
            "POST /api/templates/#/preview" -> fill(templates[id], body)

            "POST /api/tx" -> {
                val to = body["subscriber_email"]?.let { email -> subscribers.rows.values.find { it["email"] == email }
                    ?: throw Fail(404, "subscriber $email not found") } ?: subscribers[body.need("subscriber_id")]
                @Suppress("UNCHECKED_CAST")
                val message = fill(templates[body.need("template_id")], body["data"] as Map<String, Any?>? ?: emptyMap())
                val files = parts.mapNotNull { it.second }
                mail(Mail(to["email"] as String, message["subject"]!!, message["body"]!!,
                    "content_type=${body["content_type"]} messenger=${body["messenger"]} attachments=$files"))
                true
            }

            else -> if (key.startsWith("GET /api/campaigns/analytics/")) {
                analytics(url.pathSegments.last(), url.queryParameter("campaign_id")?.toInt())
            } else {
                throw Fail(404, "no route $key")
            }
        }
    }

    private fun Map<String, Any?>.need(key: String): Any = this[key] ?: throw Fail(400, "$key is required")

    private fun ints(value: Any?): List<Int> = (value as List<*>).map { (it as Number).toInt() }

    private fun pick(body: Map<String, Any?>, required: List<String>, optional: List<String>) =
        required.associateWith { body.need(it) } + body.filter { it.key in optional && it.value != null }

    private fun listFields(body: Map<String, Any?>) =
        pick(body, listOf("name", "type", "optin"), listOf("tags", "description"))

    private fun subscriberFields(body: Map<String, Any?>) = pick(body, listOf("email", "name"), listOf("status", "attribs"))

    private fun templateFields(body: Map<String, Any?>) =
        pick(body, listOf("name"), listOf("type", "subject", "body", "is_default"))

    private fun campaignFields(body: Map<String, Any?>) = pick(body, listOf("name", "subject"), listOf("from_email",
        "content_type", "body", "altbody", "template_id", "tags", "messenger", "type", "send_at", "archive")) +
        ("lists" to ints(body.need("lists")).map { lists[it] })

    private fun paged(results: List<Any?>, query: String, page: Int, perPage: Int) = mapOf(
        "results" to results.drop((page - 1) * perPage).take(perPage),
        "query" to query, "total" to results.size, "per_page" to perPage, "page" to page)

    /** The plain stand-in for the server's query language: email or name contains it, ignoring case. */
    private fun matching(query: String?) = subscribers.rows.values.filter { sub ->
        query == null || listOf("email", "name").any { (sub[it] as String).contains(query, ignoreCase = true) }
    }

    private fun render(sub: Row) = sub + ("lists" to members[sub.id].orEmpty().map { (listId, m) -> lists[listId] + m })

    private fun join(subscriberId: Int, listId: Int, status: String) {
        members.getOrPut(subscriberId) { mutableMapOf() }[listId] = mutableMapOf("subscription_id" to nextSubscriptionId++,
            "list_id" to listId, "subscription_status" to status, "subscription_created_at" to now())
    }

    private fun setLists(subscriberId: Int, body: Map<String, Any?>) {
        val wanted = ints(body.need("lists")).map { lists[it].id }
        val own = members.getOrPut(subscriberId) { mutableMapOf() }
        own.keys.retainAll(wanted.toSet())
        val status = if (body["preconfirm"] == true) "confirmed" else "unconfirmed"
        wanted.filter { it !in own }.forEach { join(subscriberId, it, status) }
    }

    private fun blocklist(subs: List<Row>): Boolean {
        subs.forEach { sub ->
            sub["status"] = "blocklisted"
            members[sub.id]?.values?.forEach { it["subscription_status"] = "unsubscribed" }
        }
        return true
    }

    private fun delete(subs: List<Row>): Boolean {
        subs.forEach {
            subscribers.remove(it.id)
            members.remove(it.id)
        }
        return true
    }

    private fun bouncesOf(subscriberId: Int) = bounces.rows.values.filter { it["subscriber_id"] == subscriberId }

    private fun sendCampaign(campaign: Row, to: String) =
        mail(Mail(to, campaign["subject"] as String, campaign["body"] as String? ?: "", "campaign=${campaign.id}"))

    /** Replaces each {{ key }} in the template's subject and body with that key's value in data. */
    private fun fill(template: Row, data: Map<String, Any?>) = listOf("subject", "body").associateWith { field ->
        Regex("\\{\\{\\s*(\\w+)\\s*}}").replace(template[field] as String? ?: "") {
            // Unknown keys keep the placeholder as written. A Listmonk server instead renders
            // templates with Go's template engine, where data is reached through dotted fields
            // such as .Tx.Data.key.
            data[it.groupValues[1]]?.toString() ?: it.value
        }
    }

    private fun analytics(type: String, campaignId: Int?): Any {
        val chosen = events.filter { campaignId == null || it.campaignId == campaignId }
        return mapOf(type to when (type) {
            "views", "clicks" -> chosen.filter { it.kind == type }.groupingBy { it.date }.eachCount()
                .map { (date, count) -> mapOf("date" to date, "count" to count) }
            "links" -> chosen.filter { it.kind == "clicks" }.groupingBy { it.url }.eachCount()
                .map { (url, clicks) -> mapOf("url" to url, "clicks" to clicks) }
            else -> throw Fail(400, "unknown analytics type $type")
        })
    }

    /** The parts of a multipart body, each as its name, its file name if any, and its bytes. */
    private fun readMultipart(bytes: ByteArray, contentType: String): List<Triple<String?, String?, ByteArray>> {
        val parts = mutableListOf<Triple<String?, String?, ByteArray>>()
        MultipartReader(Buffer().write(bytes), contentType.substringAfter("boundary=")).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                fun param(key: String) = Regex("\\b$key=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                parts += Triple(param("name"), param("filename"), part.body.readByteArray())
            }
        }
        return parts
    }

    private companion object {
        fun now() = OffsetDateTime.now().toString()
    }
}

fun main(args: Array<String>) {
    val standIn = ListmonkStandIn(args[1], args[2], args[0].toInt())
    println("Listmonk stand-in serving ${standIn.url} for user ${args[1]}; stop with Ctrl-C")
}
