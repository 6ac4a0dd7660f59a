/*
 * Runs the template and transactional calls end to end against the ListmonkStandIn server.
 * Rendered mail is checked in standIn.outbox, whose note field shows the content type, the
 * messenger and the attachment names. newTemplate makes "tx" templates whose subject and body
 * default to "Hi" and "Hello".
 */
package com.valdeno.listmonk

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.valdeno.listmonk.api.await
import com.valdeno.listmonk.api.awaitResponse
import com.valdeno.listmonk.models.TemplateRequest
import com.valdeno.listmonk.models.TransactionalMessageRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TemplatesAndTransactionalTest : StandInTest() {
    private val templates = client.templatesApi

    private suspend fun newTemplate(name: String, subject: String = "Hi", body: String = "Hello") =
        templates.createTemplate(TemplateRequest(name, "tx", subject, body)).await().data

    @Test
    fun `templates are created, listed, read, updated and deleted`() = calls {
        val welcome = newTemplate("Welcome")
        newTemplate("Receipt")
        templates.updateTemplate(welcome.id, TemplateRequest("Greeting", "tx", "Hey", "Hey there")).await()
        val read = templates.getTemplate(welcome.id).await().data
        assertEquals(listOf("Greeting", "tx", "Hey", "Hey there"), listOf(read.name, read.type, read.subject, read.body))
        assertEquals(true, templates.deleteTemplate(welcome.id).await().data)
        assertEquals(listOf("Receipt"), templates.getTemplates().await().data.map { it.name })
    }

    @Test
    fun `one template is the default`() = calls {
        val welcome = newTemplate("Welcome")
        val receipt = newTemplate("Receipt")
        templates.setDefaultTemplate(welcome.id).await()
        // Setting a default sets is_default on every template to whether it is the chosen one, so
        // Welcome loses it. Templates are listed in id order, which gives false, true.
        assertEquals(true, templates.setDefaultTemplate(receipt.id).await().data.isDefault)
        assertEquals(listOf(false, true), templates.getTemplates().await().data.map { it.isDefault })
    }

    @Test
    fun `a template preview fills in the data`() = calls {
        val welcome = newTemplate("Welcome", "Hi {{ name }}", "You owe {{amount}} for {{ item }}")
        val preview = templates.previewTemplate(welcome.id, mapOf("name" to "Ann", "amount" to 12)).await().data
        // {{amount}} matches without spaces and becomes 12. {{ item }} has no value in the data,
        // so it stays as written.
        assertEquals(mapOf("subject" to "Hi Ann", "body" to "You owe 12 for {{ item }}"), preview)
    }

    @Test
    fun `a transactional message is mailed rendered, and refused without recipient or with another content type`() = calls {
        val ann = newSubscriber("ann@a.org")
        val welcome = newTemplate("Welcome", "Hi {{ name }}", "Order {{ order }}")
        val byId = TransactionalMessageRequest(subscriberId = ann.id, templateId = welcome.id, data = mapOf("order" to 7))
        assertEquals(true, client.transactionalApi.sendTransactionalMessage(byId).await().data)
        val mail = standIn.outbox.single()
        // The data holds only order, so the subject keeps {{ name }}. html and email are what the
        // request sends for content type and messenger when neither is given.
        assertEquals(listOf("ann@a.org", "Hi {{ name }}", "Order 7", "content_type=html messenger=email attachments=[]"),
            listOf(mail.to, mail.subject, mail.body, mail.note))
        val unknown = TransactionalMessageRequest("bob@b.org", templateId = welcome.id)
        assertEquals(404, client.transactionalApi.sendTransactionalMessage(unknown).awaitResponse().code())
        // The request checks itself when it is built. It needs a subscriber id or email, and
        // "richtext" is not an accepted content type, while "plain" below is.
        assertThrows<IllegalArgumentException> { TransactionalMessageRequest(templateId = welcome.id) }
        assertThrows<IllegalArgumentException> { byId.copy(contentType = "richtext") }
    }

    @Test
    fun `a transactional message carries its attachments`() = calls {
        newSubscriber("ann@a.org")
        val receipt = newTemplate("Receipt", "Receipt for {{ name }}", "Attached")
        val request = TransactionalMessageRequest("ann@a.org", templateId = receipt.id, data = mapOf("name" to "Ann"),
            contentType = "plain")
        // The server reads the message JSON from the multipart part named data. It lists the file
        // names of the other parts in the mail note.
        val data = jacksonObjectMapper().writeValueAsString(request).toRequestBody("application/json".toMediaType())
        val files = listOf("a.pdf", "b.txt").map { MultipartBody.Part.createFormData("file", it, it.toRequestBody()) }
        client.transactionalApi.sendTransactionalMessageWithAttachments(data, files).await()
        val mail = standIn.outbox.single()
        assertEquals(listOf("Receipt for Ann", "content_type=plain messenger=email attachments=[a.pdf, b.txt]"),
            listOf(mail.subject, mail.note))
    }
}
