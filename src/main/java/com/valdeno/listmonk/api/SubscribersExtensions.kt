package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.SubscriberListRequest
import retrofit2.Call
import retrofit2.Response

/**
 * Extension functions for SubscribersApi to simplify common operations
 */
object SubscribersExtensions {

    /**
     * Adds a subscriber to a specific list using the modifySubscriberLists API
     * This is a convenience method that simplifies the process of adding a subscriber to a single list
     *
     * @param subscriberId The ID of the subscriber to add to the list
     * @param listId The ID of the list to add the subscriber to
     * @return A Call object that can be executed to get the response
     */
    fun SubscribersApi.addSubscriberToList(subscriberId: Int, listId: Int): Call<ApiResponse<Any>> {
        // The request lists exactly one subscriber and one target list, so each call changes a
        // single membership; batching several subscribers means building SubscriberListRequest
        // directly.
        val request = SubscriberListRequest(
            ids = listOf(subscriberId),
            action = "add",
            target_list_ids = listOf(listId)
        )
        // Nothing is sent here; the returned Call runs only when executed or enqueued, and a
        // Retrofit Call can be executed just once.
        return modifySubscriberLists(request)
    }

    /**
     * Adds a subscriber to a list and executes the request synchronously
     *
     * @param subscriberId The ID of the subscriber to add to the list
     * @param listId The ID of the list to add the subscriber to
     * @return The response from the API
     * @throws Exception if the request fails
     */
    fun SubscribersApi.addSubscriberToListAndExecute(subscriberId: Int, listId: Int): Response<ApiResponse<Any>> {
        // This blocks the calling thread until the server replies. An HTTP error status still
        // returns a Response, so callers must check isSuccessful.
        return addSubscriberToList(subscriberId, listId).execute()
    }

    /**
     * Removes a subscriber from a specific list using the modifySubscriberLists API
     * This is a convenience method that simplifies the process of removing a subscriber from a single list
     *
     * @param subscriberId The ID of the subscriber to remove from the list
     * @param listId The ID of the list to remove the subscriber from
     * @return A Call object that can be executed to get the response
     */
    fun SubscribersApi.removeSubscriberFromList(subscriberId: Int, listId: Int): Call<ApiResponse<Any>> {
        // This mirrors the add request and differs only in the action string, which the server
        // must recognise exactly.
        val request = SubscriberListRequest(
            ids = listOf(subscriberId),
            action = "remove",
            target_list_ids = listOf(listId)
        )
        // Like the add variant, this returns an unexecuted Call.
        return modifySubscriberLists(request)
    }
}
