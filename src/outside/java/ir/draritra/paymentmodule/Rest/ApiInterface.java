package ir.draritra.paymentmodule.Rest;

import a.a.a.n_2;

import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.requests.BaseModel;
import ir.draritra.paymentmodule.Model.requests.OtpRequest;
import ir.draritra.paymentmodule.Model.requests.PaymentRequest;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.requests.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.requests.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.requests.activation.TokenRequest;
import ir.draritra.paymentmodule.Model.requests.bill.BillInquiryRequest;
import ir.draritra.paymentmodule.Model.requests.bill.BillPaymentRequest;
import ir.draritra.paymentmodule.Model.requests.bill.BillVerifyRequest;
import ir.draritra.paymentmodule.Model.requests.billing.BillRequest;
import ir.draritra.paymentmodule.Model.requests.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.requests.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.requests.cardtocard.CardToCardRequest;
import ir.draritra.paymentmodule.Model.requests.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.requests.mobilecharge.MobileChargeRequest;
import ir.draritra.paymentmodule.Model.requests.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.requests.mobilecharge.topup.TopupRequest;
import ir.draritra.paymentmodule.Model.requests.payment.PurchaseRequest;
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

import pa.k_2;
import pa.o_2;
import pa.x_2;

/**
 * Api interface to get responses
 */
public interface ApiInterface {

    /**
     * Every path string here is sent exactly as written and must match the server character for
     * character, including spellings such as "ChargeCataloge", "VerifayMerchant" and
     * "MobileUtiltiyApi" as they stand. Renaming one changes the request target.
     */
    @o_2(a = "BuyRequest")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<InquiryResponse> buyRequestBackend(@pa.a_2 PurchaseRequest header);

    /**
     * Unlike most methods here, this one carries no Content-Type and Accept strings. The same is
     * true of ChargeRequest, BillVerify, ChargeVerify, GetTopUpOperatorServices, TopupVerify,
     * TopupRequest and GetMciBillInquiry.
     */
    @o_2(a = "BillRequest")
    na.b_2<InquiryResponse> billRequestBackend(@pa.a_2 BillRequest request);

    @o_2(a = "ChargeRequest")
    na.b_2<InquiryResponse> chargeRequestBackend(@pa.a_2 MobileChargeRequest request);

    /**
     * BuyVerify, BillVerify, ChargeVerify, TopupVerify and OrganizationPaymentVerify all send the
     * same VerifyRequest type. Only the path and the response type tell them apart.
     */
    @o_2(a = "BuyVerify")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<PaymentResponse> buyVerifyBackend(@pa.a_2 VerifyRequest request);

    @o_2(a = "BillVerify")
    na.b_2<BillInquiryResponse> billVerifyBackend(@pa.a_2 VerifyRequest request);

    @o_2(a = "ChargeVerify")
    na.b_2<PinChargeResponse> chargeVerifyBackend(@pa.a_2 VerifyRequest request);

    /**
     * Unlike every other method here, the annotation gives no path string, and the caller supplies
     * a url string alongside the body.
     */
    @o_2
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<WorkingKeyResponse> registerBale(@x_2 String url, @pa.a_2 ActivationRequest request);

    @o_2(a = "HarimRequestOtp")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<SimpleMessageResponse> requestOtp(@pa.a_2 OtpRequest request);

    @o_2(a = "SdkConfiguration")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<SdkConfigResponse> sdkConfig(@pa.a_2 SdkConfigRequest request);

    /**
     * serverTime, paymentTicket and inquiryMci are typed as Object. Callers get an untyped result
     * and must inspect its shape themselves.
     */
    @o_2(a = "ServerTime")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<Object> serverTime();

    /**
     * tollPayment and getAvailableChargeItems accept the plain BaseModel rather than a dedicated
     * request type.
     */
    @o_2(a = "TollPayment")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<EmptyResponse> tollPayment(@pa.a_2 BaseModel request);

    @o_2(a = "ChargeCataloge")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<TopupCatalogResponse> getAvailableChargeItems(@pa.a_2 BaseModel request);

    @o_2(a = "GetTopUpOperatorServices")
    na.b_2<OperatorsResponse> getTopupServices(@pa.a_2 TopupCategoryRequest request);

    @o_2(a = "AddCardHolder")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<CardResponse> addCard(@pa.a_2 CardDetailsRequest request);

    @o_2(a = "GetCardList")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<CardTokensResponse> getCardList(@pa.a_2 CardHolderRequest request);

    /**
     * The parameter types are as declared: the tracking inquiry sends a BillVerifyRequest, while
     * the tracking request below sends a BillInquiryRequest.
     */
    @o_2(a = "OrganizationTrackingInqueryRequest")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<ShortMessageResponse> organizationInquiryTracking(@pa.a_2 BillVerifyRequest request);

    @o_2(a = "OrganizationTrackingRequest")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<TokenResponse> organizationTrackingRequest(@pa.a_2 BillInquiryRequest request);

    @o_2(a = "OrganizationPaymentVerify")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<OfflineResponse> organizationVerifyPayment(@pa.a_2 VerifyRequest request);

    @o_2(a = "OrganizationPaymentRequest")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<InquiryResponse> organizationPayment(@pa.a_2 BillPaymentRequest request);

    @o_2(a = "TopupVerify")
    na.b_2<TopupSerialResponse> TopupVerify_Backend(@pa.a_2 VerifyRequest request);

    @o_2(a = "TopupRequest")
    na.b_2<InquiryResponse> TopupRequest_Backend(@pa.a_2 TopupRequest request);

    @o_2(a = "EncPaymentTicket")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<Object> paymentTicket(@pa.a_2 PaymentRequest request);

    /**
     * verifyMerchant and verifyMerchantWithToken return the same MerchantVerifyResponse. One sends
     * TerminalMerchantInfo, and the other sends TokenRequest under the MobileUtiltiyApi subpath.
     */
    @o_2(a = "VerifayMerchant")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<MerchantVerifyResponse> verifyMerchant(@pa.a_2 TerminalMerchantInfo request);

    @o_2(a = "MobileUtiltiyApi/VerifyMerchant")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<MerchantVerifyResponse> verifyMerchantWithToken(@pa.a_2 TokenRequest request);

    /**
     * Takes the ModelEntity from the lowercase model.entity package, not one of the Model.requests
     * types.
     */
    @o_2(a = "GetMciBillInquiry")
    na.b_2<Object> inquiryMci(@pa.a_2 ModelEntity request);

    /**
     * cardToCardTransfer and cardToCardAuthorize send the same CardToCardVerifyRequest type and
     * differ only in path and response type.
     */
    @o_2(a = "CardNotPresentTransfer/CTCTransfer")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<TransferStatusResponse> cardToCardTransfer(@pa.a_2 CardToCardVerifyRequest request);

    /**
     * This is the only method here with a different method annotation, and it takes no body
     * argument.
     */
    @pa.f_2(a = "CardNotPresentTransfer/GetActiveBanks")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<n_2> cardToCardBankList();

    @o_2(a = "CardNotPresentTransfer/CTCAuthorize")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<AccountTransferResponse> cardToCardAuthorize(@pa.a_2 CardToCardVerifyRequest request);

    @o_2(a = "CardToCardAppBlock")
    @k_2(a = {"Content-Type: application/json;charset=utf-8", "Accept: application/json;charset=utf-8"})
    na.b_2<CtcTokenResponse> cardToCardAppBlock(@pa.a_2 CardToCardRequest request);
}
