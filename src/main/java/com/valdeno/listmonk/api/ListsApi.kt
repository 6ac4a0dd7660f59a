/*
 * Declares the list endpoints; create and update send the same ListRequest body, and every call
 * except the public one wraps its result in ApiResponse.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.ListRequest
import com.valdeno.listmonk.models.ListSubscribers
import com.valdeno.listmonk.models.PagedResult
import com.valdeno.listmonk.models.PublicList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ListsApi {

    /**
     * Sends no page or per_page parameters, leaving paging to the server.
     */
    @GET("/api/lists")
    fun getLists(): Call<ApiResponse<PagedResult<ListSubscribers>>>

    /**
     * Decoded as a bare JSON array rather than an ApiResponse envelope, so await returns the list
     * itself.
     */
    @GET("/api/public/lists")
    fun getPublicLists(): Call<List<PublicList>>

    @GET("/api/lists/{list_id}")
    fun getList(
        @Path("list_id") id: Int
    ): Call<ApiResponse<ListSubscribers>>

    @POST("/api/lists")
    fun createList(
        @Body listRequest: ListRequest
    ): Call<ApiResponse<ListSubscribers>>

    @PUT("/api/lists/{list_id}")
    fun updateList(
        @Path("list_id") id: Int,
        @Body listRequest: ListRequest
    ): Call<ApiResponse<ListSubscribers>>

    @DELETE("/api/lists/{list_id}")
    fun deleteList(
        @Path("list_id") id: Int
    ): Call<ApiResponse<Any>>
}
