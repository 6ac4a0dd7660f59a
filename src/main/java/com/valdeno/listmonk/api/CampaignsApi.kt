/*
 * Declares the campaign endpoints as Retrofit calls; each method only builds a Call, and nothing
 * is sent until it is executed, for example through await. Paths start with '/', so they resolve
 * against the host root, and any path in the base URL is dropped.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.Campaign
import com.valdeno.listmonk.models.CampaignAnalytics
import com.valdeno.listmonk.models.CampaignArchiveRequest
import com.valdeno.listmonk.models.CampaignRequest
import com.valdeno.listmonk.models.CampaignStats
import com.valdeno.listmonk.models.CampaignStatusRequest
import com.valdeno.listmonk.models.CampaignTestRequest
import com.valdeno.listmonk.models.PagedResult
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CampaignsApi {

    /**
     * Kotlin callers that omit the arguments request page 1 with 20 items.
     */
    @GET("/api/campaigns")
    fun getCampaigns(
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Call<ApiResponse<PagedResult<Campaign>>>

    @GET("/api/campaigns/{campaign_id}")
    fun getCampaign(
        @Path("campaign_id") id: Int
    ): Call<ApiResponse<Campaign>>

    /**
     * Returned as a raw ResponseBody that is not passed through Jackson; the caller must read and
     * close it.
     */
    @GET("/api/campaigns/{campaign_id}/preview")
    fun getCampaignPreview(
        @Path("campaign_id") id: Int
    ): Call<ResponseBody>

    @GET("/api/campaigns/running/stats")
    fun getRunningCampaignsStats(): Call<ApiResponse<List<CampaignStats>>>

    /**
     * A null campaignId leaves campaign_id out of the query string.
     */
    @GET("/api/campaigns/analytics/{type}")
    fun getCampaignAnalytics(
        @Path("type") type: String,
        @Query("campaign_id") campaignId: Int? = null
    ): Call<ApiResponse<CampaignAnalytics>>

    @POST("/api/campaigns")
    fun createCampaign(
        @Body campaignRequest: CampaignRequest
    ): Call<ApiResponse<Campaign>>

    /**
     * The response data is typed Any, so Jackson yields whatever plain JSON structure the server
     * sends.
     */
    @POST("/api/campaigns/{campaign_id}/test")
    fun testCampaign(
        @Path("campaign_id") id: Int,
        @Body testRequest: CampaignTestRequest
    ): Call<ApiResponse<Any>>

    @PUT("/api/campaigns/{campaign_id}")
    fun updateCampaign(
        @Path("campaign_id") id: Int,
        @Body campaignRequest: CampaignRequest
    ): Call<ApiResponse<Campaign>>

    /**
     * Status change and archive each send their own request body and return the updated Campaign,
     * unlike delete, which returns untyped data.
     */
    @PUT("/api/campaigns/{campaign_id}/status")
    fun changeCampaignStatus(
        @Path("campaign_id") id: Int,
        @Body statusRequest: CampaignStatusRequest
    ): Call<ApiResponse<Campaign>>

    @PUT("/api/campaigns/{campaign_id}/archive")
    fun archiveCampaign(
        @Path("campaign_id") id: Int,
        @Body archiveRequest: CampaignArchiveRequest
    ): Call<ApiResponse<Campaign>>

    @DELETE("/api/campaigns/{campaign_id}")
    fun deleteCampaign(
        @Path("campaign_id") id: Int
    ): Call<ApiResponse<Any>>
}
