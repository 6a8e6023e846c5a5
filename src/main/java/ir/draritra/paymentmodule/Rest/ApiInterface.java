/*
 * Declares the gateway endpoints as Retrofit calls. Each method returns a Call that does nothing
 * until it is executed or enqueued, and Gson converts the request object to JSON and the reply to
 * the declared type. Paths are relative and resolve against the base URL of whichever Retrofit
 * instance built the proxy, except for registerBale, whose full URL comes from its argument.
 * Several flows come in pairs: a request endpoint that answers with an InquiryResponse, then a
 * verify endpoint that takes a VerifyRequest.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;

import com.google.gson.JsonObject;

import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.request.BaseModel;
import ir.draritra.paymentmodule.Model.requests.OtpRequest;
import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.activation.TokenRequest;
import ir.draritra.paymentmodule.Model.bill.BillInquiryRequest;
import ir.draritra.paymentmodule.Model.bill.BillPaymentRequest;
import ir.draritra.paymentmodule.Model.bill.BillVerifyRequest;
import ir.draritra.paymentmodule.Model.requests.billing.BillRequest;
import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.MobileChargeRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupRequest;
import ir.draritra.paymentmodule.Model.payment.PurchaseRequest;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.SimpleMessageResponse;
import ir.draritra.paymentmodule.Model.responses.bill.BillInquiryResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.EmptyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.OfflineResponse;
import ir.draritra.paymentmodule.Model.responses.offline.ShortMessageResponse;
import ir.draritra.paymentmodule.Model.responses.offline.TokenResponse;
import ir.draritra.paymentmodule.Model.responses.topup.PinChargeResponse;
import ir.draritra.paymentmodule.Model.responses.topup.TopupCatalogResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupSerialResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.CtcTokenResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.model.entity.ModelEntity;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Api interface to get responses
 */
public interface ApiInterface {

    @POST("BuyRequest")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<InquiryResponse> buyRequestBackend(@Body PurchaseRequest header);

    @POST("BillRequest")
    Call<InquiryResponse> billRequestBackend(@Body BillRequest request);

    @POST("ChargeRequest")
    Call<InquiryResponse> chargeRequestBackend(@Body MobileChargeRequest request);

    /**
     * This is the verify step of the buy flow. The bill and charge verify endpoints below take the
     * same VerifyRequest body but answer with their own response types.
     */
    @POST("BuyVerify")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<PaymentResponse> buyVerifyBackend(@Body VerifyRequest request);

    @POST("BillVerify")
    Call<BillInquiryResponse> billVerifyBackend(@Body VerifyRequest request);

    @POST("ChargeVerify")
    Call<PinChargeResponse> chargeVerifyBackend(@Body VerifyRequest request);

    @POST
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<WorkingKeyResponse> registerBale(@Url String url, @Body ActivationRequest request);

    @POST("HarimRequestOtp")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<SimpleMessageResponse> requestOtp(@Body OtpRequest request);

    @POST("SdkConfiguration")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<SdkConfigResponse> sdkConfig(@Body SdkConfigRequest request);

    @POST("ServerTime")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<Object> serverTime();

    /**
     * The same BaseModel body type serves both toll payment and the charge catalogue below.
     */
    @POST("TollPayment")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<EmptyResponse> tollPayment(@Body BaseModel request);

    @POST("ChargeCataloge")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<TopupCatalogResponse> getAvailableChargeItems(@Body BaseModel request);

    @POST("GetTopUpOperatorServices")
    Call<OperatorsResponse> getTopupServices(@Body TopupCategoryRequest request);

    @POST("AddCardHolder")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<CardResponse> addCard(@Body CardDetailsRequest request);

    @POST("GetCardList")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<CardTokensResponse> getCardList(@Body CardHolderRequest request);

    /**
     * The organization flow reuses bill types: the tracking inquiry takes a BillVerifyRequest, the
     * tracking request takes a BillInquiryRequest, and the payment verify takes the shared
     * VerifyRequest.
     */
    @POST("OrganizationTrackingInqueryRequest")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<ShortMessageResponse> organizationInquiryTracking(@Body BillVerifyRequest request);

    @POST("OrganizationTrackingRequest")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<TokenResponse> organizationTrackingRequest(@Body BillInquiryRequest request);

    @POST("OrganizationPaymentVerify")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<OfflineResponse> organizationVerifyPayment(@Body VerifyRequest request);

    @POST("OrganizationPaymentRequest")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<InquiryResponse> organizationPayment(@Body BillPaymentRequest request);

    @POST("TopupVerify")
    Call<TopupSerialResponse> TopupVerify_Backend(@Body VerifyRequest request);

    /**
     * Topup follows the same pair shape: this request returns an InquiryResponse, and TopupVerify
     * above takes the VerifyRequest.
     */
    @POST("TopupRequest")
    Call<InquiryResponse> TopupRequest_Backend(@Body TopupRequest request);

    /**
     * The reply is parsed as an untyped Object, like serverTime, so callers read its fields from
     * Gson's maps.
     */
    @POST("EncPaymentTicket")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<Object> paymentTicket(@Body PaymentRequest request);

    @POST("VerifayMerchant")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<MerchantVerifyResponse> verifyMerchant(@Body TerminalMerchantInfo request);

    /**
     * A path containing a slash still resolves relative to the base URL and is appended after the
     * base's last segment.
     */
    @POST("MobileUtiltiyApi/VerifyMerchant")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<MerchantVerifyResponse> verifyMerchantWithToken(@Body TokenRequest request);

    @POST("GetMciBillInquiry")
    Call<Object> inquiryMci(@Body ModelEntity request);

    /**
     * For card-to-card, CTCAuthorize and CTCTransfer both take a CardToCardVerifyRequest, while
     * CardToCardAppBlock takes a CardToCardRequest and returns a CtcTokenResponse.
     */
    @POST("CardNotPresentTransfer/CTCTransfer")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<TransferStatusResponse> cardToCardTransfer(@Body CardToCardVerifyRequest request);

    /**
     * A GET has no body, so the Content-Type header has no payload to describe. The reply stays a
     * raw JsonObject for the caller to read.
     */
    @GET("CardNotPresentTransfer/GetActiveBanks")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<JsonObject> cardToCardBankList();

    @POST("CardNotPresentTransfer/CTCAuthorize")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<AccountTransferResponse> cardToCardAuthorize(@Body CardToCardVerifyRequest request);

    @POST("CardToCardAppBlock")
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    Call<CtcTokenResponse> cardToCardAppBlock(@Body CardToCardRequest request);
}
