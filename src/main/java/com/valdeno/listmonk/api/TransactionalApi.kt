/*
 * Declares two ways to post a transactional message to the same path: as a JSON body, or as a
 * multipart form with a data part plus attachment parts.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.TransactionalMessageRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface TransactionalApi {
    @POST("/api/tx")
    @Headers("Content-Type: application/json")
    fun sendTransactionalMessage(@Body request: TransactionalMessageRequest): Call<ApiResponse<Boolean>>

    /**
     * The caller builds the data part's RequestBody, including its content type.
     */
    @Multipart
    @POST("/api/tx")
    fun sendTransactionalMessageWithAttachments(
        @Part("data") data: RequestBody,
        @Part attachments: List<MultipartBody.Part>
    ): Call<ApiResponse<Boolean>>
}
