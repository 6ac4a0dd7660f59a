/*
 * Declares the Retrofit endpoints for templates: list, fetch, create, update, delete, set default
 * and preview. Each returns an unexecuted Call whose result comes wrapped in ApiResponse.
 */
package com.valdeno.listmonk.api

import com.valdeno.listmonk.models.ApiResponse
import com.valdeno.listmonk.models.Template
import com.valdeno.listmonk.models.TemplateRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TemplatesApi {
    @GET("/api/templates")
    fun getTemplates(): Call<ApiResponse<List<Template>>>

    @GET("/api/templates/{id}")
    fun getTemplate(@Path("id") id: Int): Call<ApiResponse<Template>>

    @POST("/api/templates")
    fun createTemplate(@Body template: TemplateRequest): Call<ApiResponse<Template>>

    @PUT("/api/templates/{id}")
    fun updateTemplate(
        @Path("id") id: Int,
        @Body template: TemplateRequest
    ): Call<ApiResponse<Template>>

    @DELETE("/api/templates/{id}")
    fun deleteTemplate(@Path("id") id: Int): Call<ApiResponse<Boolean>>

    /**
     * Needs only the id in the path and sends no body, yet it still returns the affected Template.
     */
    @PUT("/api/templates/{id}/default")
    fun setDefaultTemplate(@Path("id") id: Int): Call<ApiResponse<Template>>

    /**
     * JvmSuppressWildcards keeps the map's value type as plain Any instead of a wildcard, so
     * Retrofit can find a converter for the body.
     */
    @POST("/api/templates/{id}/preview")
    fun previewTemplate(
        @Path("id") id: Int,
        @Body data: Map<String, @JvmSuppressWildcards Any>
    ): Call<ApiResponse<Map<String, String>>>
}
