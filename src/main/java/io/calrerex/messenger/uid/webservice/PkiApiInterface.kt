/*
 * Declares the Retrofit endpoints for two back ends: contract calls use absolute URLs, which
 * bypass the configured base URL, while login, certificate and lookup calls use paths resolved
 * against it. Contract calls take every header from a map the caller builds. Certificate and
 * lookup calls carry a single auth header and set a fixed JSON content type. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package io.calrerex.messenger.uid.webservice

import certificate.CreateCertificateRequest
import login.LoginRequest
import pki.contract.ContractDetailRequest
import pki.contract.ContractListRequest
import pki.contract.NewContractRequest
import pki.contract.SubmitContractDetail
import pki.contract.SubmitNewContractModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation. Paths that start with a slash resolve against the base
 * URL's host root and drop any base path, while paths without one are appended to the base path.
 */
interface PkiApiInterface {

    /**
     * Create a new contract
     */
    @POST("https://esb.wallet.example/api/wallet/v4.1.0/microservice/pki/contracts")
    fun createNewContract(@Body pkiCreateNewContractModel: SubmitNewContractModel,
                          @HeaderMap headers: Map<String, String>): Call<NewContractRequest>

    /**
     * Get the details of a contract by its id
     */
    @GET("https://esb.wallet.example/api/wallet/v4.1.0/microservice/pki/contracts/{id}")
    fun getContarctDetails(@Path("id") id: String,
                           @HeaderMap headers: Map<String, String>): Call<ContractDetailRequest>

    /**
     * Get account's contracts
     */
    @GET("https://esb.wallet.example/api/wallet/v4.1.0/microservice/pki/contracts")
    fun getContractList(@Query("public") public: String,
                        @HeaderMap headers: Map<String, String>): Call<ContractListRequest>

    /**
     * Submit contract detail to server
     */
    @PUT("https://esb.wallet.example/api/wallet/v4.1.0/microservice/pki/contracts")
    fun submitContractDetailToServer(@Body submitContractDetailToServer: SubmitContractDetail,
                                     @HeaderMap headers: Map<String, String>): Call<ContractDetailRequest>


    /**
     * Login into the PKI service
     */
    @Headers("Content-Type: application/json")
    @POST("webra/login")
    fun login(@Body loginRequest: LoginRequest): Call<Any>


    /**
     * Create a new certificate
     */
    @Headers("Content-Type: application/json")
    @POST("/webra/certificate/generate/l2")
    fun generateCertificate(@Header("auth") authentication: String,
                            @Body sendCreateCertRequest: CreateCertificateRequest): Call<Any>

    /**
     * Fetches a certificate by the tracking code given as a path segment. The body is typed as
     * Any, so its shape depends on the configured converter.
     */
    @GET("/webra/certificate/get/{trackingCode}")
    @Headers("Content-Type: application/json")
    fun getCertificate(@Header("auth") authentication: String,
                       @Path("trackingCode") tracking: String):Call<Any>


    /**
     * This path has no leading slash, so unlike the city lookup it resolves under the base URL's
     * path.
     */
    @GET("webra/state")
    @Headers("Content-Type: application/json")
    fun getStates(@Header("auth") authentication: String): Call<Any>


    /**
     * The Int code becomes the path segment, so 21 requests /webra/city/find/21.
     */
    @GET("/webra/city/find/{code}")
    @Headers("Content-Type: application/json")
    fun getCities(@Header("auth") authentication: String,
                  @Path("code") code: Int):Call<Any>

}
