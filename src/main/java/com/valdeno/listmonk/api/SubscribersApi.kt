/*
 * Declares the subscriber endpoints as Retrofit calls, grouped into reads, single-subscriber
 * changes and bulk operations that target either an explicit id list or a QueryRequest. Null query
 * arguments are left out of the URL, and list arguments repeat their parameter once per element.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.Bounce
import com.valdeno.listmonk.models.PagedResult
import com.valdeno.listmonk.models.PublicSubscriptionRequest
import com.valdeno.listmonk.models.QueryRequest
import com.valdeno.listmonk.models.Subscriber
import com.valdeno.listmonk.models.SubscriberListRequest
import com.valdeno.listmonk.models.SubscriberRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SubscribersApi {

    /**
     * With listIds = [2, 5] the URL gets list_id=2&list_id=5; query, status and ordering are
     * dropped when null, while page and perPage default to 1 and 20.
     */
    @GET("/api/subscribers")
    fun getSubscribers(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
        @Query("query") query: String? = null,
        @Query("list_id") listIds: List<Int>? = null,
        @Query("subscription_status") subscriptionStatus: String? = null,
        @Query("order_by") orderBy: String? = null,
        @Query("order") order: String? = null
    ): Call<ApiResponse<PagedResult<Subscriber>>>

    @GET("/api/subscribers/{subscriber_id}")
    fun getSubscriber(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<Subscriber>>

    /**
     * Returns a raw ResponseBody that Jackson does not decode; the caller reads and closes it.
     */
    @GET("/api/subscribers/{subscriber_id}/export")
    fun exportSubscriber(
        @Path("subscriber_id") id: Int
    ): Call<ResponseBody>

    @GET("/api/subscribers/{subscriber_id}/bounces")
    fun getSubscriberBounces(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<List<Bounce>>>

    @POST("/api/subscribers")
    fun createSubscriber(
        @Body subscriberRequest: SubscriberRequest
    ): Call<ApiResponse<Subscriber>>

    /**
     * Takes no body; only the subscriber id in the path selects the target.
     */
    @POST("/api/subscribers/{subscriber_id}/optin")
    fun sendOptinConfirmation(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<Any>>

    @POST("/api/public/subscription")
    fun createPublicSubscription(
        @Body subscriptionRequest: PublicSubscriptionRequest
    ): Call<ApiResponse<Any>>

    @PUT("/api/subscribers/lists")
    fun modifySubscriberLists(
        @Body listRequest: SubscriberListRequest
    ): Call<ApiResponse<Any>>

    /**
     * Sends the same SubscriberRequest type as createSubscriber.
     */
    @PUT("/api/subscribers/{subscriber_id}")
    fun updateSubscriber(
        @Path("subscriber_id") id: Int,
        @Body subscriberRequest: SubscriberRequest
    ): Call<ApiResponse<Subscriber>>

    @PUT("/api/subscribers/{subscriber_id}/blocklist")
    fun blocklistSubscriber(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<Any>>

    /**
     * The ids are serialized as a bare JSON array body, for example [3, 7].
     */
    @PUT("/api/subscribers/blocklist")
    fun blocklistSubscribers(
        @Body ids: List<Int>
    ): Call<ApiResponse<Any>>

    /**
     * Shares QueryRequest with deleteSubscribersByQuery, so the same query object selects
     * subscribers for either blocklisting or deletion.
     */
    @PUT("/api/subscribers/query/blocklist")
    fun blocklistSubscribersByQuery(
        @Body queryRequest: QueryRequest
    ): Call<ApiResponse<Any>>

    @DELETE("/api/subscribers/{subscriber_id}")
    fun deleteSubscriber(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<Any>>

    @DELETE("/api/subscribers/{subscriber_id}/bounces")
    fun deleteSubscriberBounces(
        @Path("subscriber_id") id: Int
    ): Call<ApiResponse<Any>>

    /**
     * The ids become repeated id parameters, for example ?id=3&id=7; an empty list sends none.
     */
    @DELETE("/api/subscribers")
    fun deleteSubscribers(
        @Query("id") ids: List<Int>
    ): Call<ApiResponse<Any>>

    /**
     * Uses POST with a body rather than DELETE, unlike the other delete methods.
     */
    @POST("/api/subscribers/query/delete")
    fun deleteSubscribersByQuery(
        @Body queryRequest: QueryRequest
    ): Call<ApiResponse<Any>>
}
