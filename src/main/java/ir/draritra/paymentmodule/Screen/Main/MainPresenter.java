/*
 * Runs a payment screen from setup to receipt, with the flow chosen by the constructor through
 * paymentType: 1 and 4 send a buy request, 2 a bill request, 3 a charge or topup request, 8 a
 * topup request, and 5 and 6 an organization payment. requestSdkInit starts a fixed chain: config,
 * merchant check, registration, working key, card list, and then per-type preparation such as
 * organization tracking or loading the topup catalog. startPayment sends the request, each success
 * handler builds a VerifyRequest for the matching verify call, and result handlers show a receipt.
 * Per-step counters limit retries before the screen closes with a PaymentStatus.
 */
package ir.draritra.paymentmodule.Screen.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import ir.draritra.paymentmodule.Helper.AppConfig;
import ir.draritra.paymentmodule.Helper.BillUtils;
import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Helper.DateHelper;
import ir.draritra.paymentmodule.Helper.ThreadGuard;
import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.request.PaymentRequest;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.requests.VerifyRequest;
import ir.draritra.paymentmodule.Model.requests.billing.BillRequest;
import ir.draritra.paymentmodule.Model.payment.PurchaseRequest;
import ir.draritra.paymentmodule.Model.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.MobileChargeRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupRequest;
import ir.draritra.paymentmodule.Model.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.activation.TokenRequest;
import ir.draritra.paymentmodule.Model.bill.BillInquiryRequest;
import ir.draritra.paymentmodule.Model.bill.BillPaymentRequest;
import ir.draritra.paymentmodule.Model.bill.BillVerifyRequest;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;
import ir.draritra.paymentmodule.Model.responses.PaymentResponse;
import ir.draritra.paymentmodule.Model.responses.bill.BillInquiryResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.topup.PinChargeResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.Operator;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupSerialResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.TopupService;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.EmptyResponse;
import ir.draritra.paymentmodule.Model.responses.offline.OfflineResponse;
import ir.draritra.paymentmodule.Model.responses.offline.TokenResponse;
import ir.draritra.paymentmodule.Multiplexing;
import ir.draritra.paymentmodule.R;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Rest.ApiInterface;
import ir.draritra.paymentmodule.Rest.BasicResponseCallback;
import ir.draritra.paymentmodule.Rest.ChargeInquiryCallback;
import ir.draritra.paymentmodule.Rest.InquiryCallback;
import ir.draritra.paymentmodule.Rest.ResponseCallback;
import ir.draritra.paymentmodule.Rest.RestRequests;
import ir.draritra.paymentmodule.Rest.ResultCheckCallback;
import ir.draritra.paymentmodule.Rest.StatusCallback;
import ir.draritra.paymentmodule.Rest.StatusRetryCallback;
import ir.draritra.paymentmodule.Rest.TransactionCallback2;
import ir.draritra.paymentmodule.Rest.TransferCallback;
import ir.draritra.paymentmodule.Rest.VerifyMerchantCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.BillPaymentCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.BuyCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.BuyVerifyCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.ChargeCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.ChargeVerifyCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.OrganizationPaymentCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.OrganizationVerifyCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.PaymentCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.PurchaseCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.TicketCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.TopupServicesCallback;
import ir.draritra.paymentmodule.Rest.RestCallbacks.TopupVerifyCallback;
import ir.draritra.paymentmodule.Screen.base.BasePresenter;
import ir.draritra.paymentmodule.auth.AuthProvider;

import java.util.ArrayList;

public final class MainPresenter extends BasePresenter<PaymentContract.View>
        implements PaymentCallback, PurchaseCallback,
        BuyCallback, BuyVerifyCallback, TicketCallback, ChargeVerifyCallback, TopupServicesCallback, ChargeCallback,
        TopupVerifyCallback, PaymentContract.Listener {
    /**
     * Receives the constructor's merchantToken argument (see initSession). It is sent as tokenKey
     * in the config request and in every VerifyRequest, and verifyMerchant uses it with sessionKey
     * when no token is available.
     */
    String tokenKey;
    /**
     * Receives the constructor's terminalToken argument and travels alongside tokenKey in the same
     * requests.
     */
    String sessionKey;

    /**
     * Only onBuyRequestSuccess forwards this to VerifyRequest; the other verify paths pass true in
     * that position.
     */
    boolean directPayment;
    Multiplexing multiplexing;
    Context context;
    /**
     * Selects the branch in startPayment, onCardListReceived, onCardListFailed and the
     * merchant-check step. Each constructor fixes one value: 1, 2, 3, 4, 5, 6 or 8.
     */
    int paymentType;
    /**
     * Empty until startOrganizationTracking succeeds, and passed into every BillPaymentRequest, so
     * for type 5 the tracking step must finish before startPayment.
     */
    String organizationTrackingId = "";
    /**
     * Also serves as the request id in the config and registration requests, and as the fallback
     * id for the token request.
     */
    String transactionId;
    /**
     * Type 5 only: padded to a three-character prefix in front of serialNumber for the tracking
     * inquiry.
     */
    int pinLength;
    String serialNumber;
    /**
     * This is not the constructor's merchantToken argument. Types 2, 3, 6 and 8 fill it with a
     * tracking or short code, and types 1, 4 and 5 leave it null. When it is non-empty, the
     * merchant is checked with verifyMerchantToken instead of the key pair, and the charge, topup,
     * bill and organization verify requests report that it is set.
     */
    String merchantToken;
    EmptyResponse planInfo;
    String phoneNumber;

    /**
     * Requested topup amount for type 3; it stays 0 for other types.
     */
    long amount;
    /**
     * May be null; the topup requests send an empty string in that case.
     */
    String cardNumber;
    /**
     * For type 3, null sends the charge request directly, while a value routes through the topup
     * catalog and findPlan. Type 8 needs a value, because startPayment unboxes it when calling
     * findPlan.
     */
    Integer selectedProductId = null;
    /**
     * Topup catalog stored by onSuccess(OperatorsResponse). Before that it is null, so findPlan
     * returns null and startPayment sends nothing.
     */
    OperatorsResponse selectedPlan;
    String invoiceId;
    /**
     * Type 2 values, passed into BillRequest and copied into the bill receipt by onBillVerified.
     */
    String paymentId;
    String billNumber;
    /**
     * Starts empty, is set to the short code for type 6 and replaced by TrackingCallback for type
     * 5. sendBillPayment sends it in BillPaymentRequest.
     */
    String trackingMessage = "";
    String deviceToken;
    String tokenNumber;
    /**
     * Card tokens from the last card list, shown to the view as suggestions.
     */
    ArrayList<CardInfo> plans;
    /**
     * Set by TrackingCallback.onSuccess and copied into the organization receipt.
     */
    String trackingCode;
    /**
     * Taken from the tracking response's amount field and handed to showTollInfo.
     */
    long displayDuration;
    /**
     * Static, so a single count exists for the whole class. startOrganizationTracking resets it
     * and TrackingCallback.onRetry increments it. With maxRetries at 15, at most 14 re-inquiries
     * are scheduled, and the 15th retry request closes the screen.
     */
    static int retryCount = 0;
    static int maxRetries = 15;
    /**
     * Each counter below is pre-incremented on failure and compared with this value. Failures 1
     * and 2 retry and failure 3 gives up, so a step is tried at most three times.
     */
    private final int maxAttempts = 3;
    /**
     * Config attempts, shared by onConfigFailed and onConfigTimeout; reset in onConfigReceived.
     */
    private int configRetries = 0;
    /**
     * Registration attempts; reset in onWorkingKeyReceived.
     */
    private int verifyRetries = 0;
    /**
     * Card-save attempts; reset in onTerminalReceived.
     */
    private int terminalRetries = 0;
    /**
     * Shared by both merchant-check failure handlers.
     */
    private int pollRetries = 0;
    /**
     * Card list attempts; reset in onCardListReceived.
     */
    private int timeoutRetries = 0;

    /**
     * Reported through setStatus just before closeScreen. This class itself reports only DISABLED,
     * FAILED_INIT and FAILED_MERCHANT.
     */
    public enum PaymentStatus {
        DISABLED,
        EXPIRED,
        CANCELED,
        FAILED_INIT,
        FAILED_MERCHANT,
        FAILED_PAYMENT,
        SUCCESS
    }

    /**
     * Type 1 flow; the only constructor that sets multiplexing and deviceToken.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, Multiplexing multiplexing, boolean directPayment, String deviceToken) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.deviceToken = deviceToken;
        this.multiplexing = multiplexing;
        paymentType = 1;
    }

    /**
     * Type 8 flow: a plan is picked by productId from the catalog for phoneNumber, and the plan's
     * own price is charged.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, boolean directPayment, String phoneNumber, String cardNumber, Integer productId, String orgTrackingCode
    ) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.phoneNumber = phoneNumber;
        this.cardNumber = cardNumber;
        selectedProductId = productId;
        paymentType = 8;
        // The merchantToken field takes orgTrackingCode, while the merchantToken argument has
        // already gone to tokenKey in initSession.
        this.merchantToken = orgTrackingCode;
    }

    /**
     * Type 2 flow. trackingCode becomes the merchantToken field, so when it is non-empty the
     * merchant check uses verifyMerchantToken.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, boolean directPayment, String billNumber, String paymentId, String trackingCode) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.billNumber = billNumber;
        this.paymentId = paymentId;
        paymentType = 2;
        this.merchantToken = trackingCode;
    }

    /**
     * Type 3 flow: a chosen amount, either charged directly when productId is null or matched
     * against a catalog plan's price.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, boolean directPayment, String phoneNumber, long amount, String cardNumber, Integer productId,
                  String orgTrackingCode) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.phoneNumber = phoneNumber;
        this.amount = amount;
        this.cardNumber = cardNumber;//nullable
        selectedProductId = productId;
        paymentType = 3;
        this.merchantToken = orgTrackingCode;
    }

    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, boolean directPayment, String serialNumber, String shortCode) {
        // shortCode serves as both the tracking message and the merchant token. sendBillPayment
        // sends no tracking id for this type.
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.serialNumber = serialNumber;
        paymentType = 6;
        trackingMessage = shortCode;
        this.merchantToken = shortCode;
    }

    /**
     * Type 5 flow: startOrganizationTracking runs after the card list step, and its id is later
     * sent with the payment.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String transactionId, boolean directPayment, String serialNumber, int pinLength, EmptyResponse planInfo) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.serialNumber = serialNumber;
        this.pinLength = pinLength;
        this.planInfo = planInfo;
        paymentType = 5;
    }

    /**
     * Type 4 flow: the same buy request as type 1, with tokenNumber used for the merchant check
     * when it is non-empty.
     */
    public MainPresenter(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken,
                  String tokenNumber, String transactionId, boolean directPayment) {
        initSession(view, context, invoiceId, merchantToken, terminalToken, transactionId, directPayment);
        this.tokenNumber = tokenNumber;
        paymentType = 4;
    }

    /**
     * Shared by every constructor. The merchantToken argument is stored as tokenKey and
     * terminalToken as sessionKey; these are separate from the merchantToken field that some
     * constructors set afterwards.
     */
    private void initSession(PaymentContract.View view, Context context, String invoiceId, String merchantToken, String terminalToken, String transactionId, boolean directPayment) {
        attachView(view);
        this.invoiceId = invoiceId;
        this.tokenKey = merchantToken;
        this.sessionKey = terminalToken;
        this.transactionId = transactionId;
        this.directPayment = directPayment;
        this.context = context;
    }


    /**
     * Fetches saved cards for the user id stored by onWorkingKeyReceived, so it must run after
     * that step. onCardListTimeout calls it again.
     */
    private void requestConfiguration() {
        CardHolderRequest request = new CardHolderRequest(context, CardUtils2.getUserId(context));

        RestRequests.getCardList2(context, request, this);
    }

    /**
     * Saves the card the view describes. It is called after a successful result when the add-card
     * option is selected, and re-sent by onTerminalTimeout.
     */
    private void requestPaymentInfo() {
        RestRequests.addCard2(context, getView().buildCardDetailsRequest(), this);
    }

    /**
     * Checks the merchant with the key pair. onMerchantVerifyTimeout and
     * onMerchantVerifyServerError call it again while pollRetries allows.
     */
    private void verifyMerchant(String merchantKey, String terminalKey) {
        TerminalMerchantInfo info = new TerminalMerchantInfo(merchantKey, terminalKey);
        RestRequests.verifyMerchant2(context, info, this);
    }

    /**
     * Type 5 only: asks for an organization tracking token and hands it to
     * inquireOrganizationTracking; a failure closes the screen with FAILED_INIT. Resetting
     * retryCount here gives the inquiry its full retry budget.
     */
    private void startOrganizationTracking() {
        retryCount = 0;

        // The inquiry id is pinLength, padded by BillUtils.padLeft to three characters, followed
        // by serialNumber.
        BillInquiryRequest request = new BillInquiryRequest(context,
                BillUtils.padLeft("" + pinLength, 3) + serialNumber, "021"
        );


        OrganizationPaymentCallback callback = new OrganizationPaymentCallback() {
            @Override
            public final void onSuccess(TokenResponse response) {
                // Kept so sendBillPayment can attach this tracking id for type 5 payments.
                organizationTrackingId = response.requestUniqueId;
                inquireOrganizationTracking(response);
            }

            @Override
            public final void onFailure() {
                getView().setLoading(false);
                setStatus(PaymentStatus.FAILED_INIT, null);
                getView().closeScreen();
            }
        };


        // getAuthClient is given the JSON of the same request that is sent, so every field must be
        // set before this line. StatusCallback turns the reply into onSuccess or onFailure of the
        // callback above.
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class).organizationTrackingRequest(request)
                .enqueue(new StatusCallback(callback));
    }

    /**
     * Entry point of the setup chain; onConfigFailed and onConfigTimeout also re-run it. The reply
     * reaches onConfigReceived, which continues with the merchant check.
     */
    @Override
    public final void requestSdkInit() {
        getView().setLoading(true);
        // Blanks the stored registration id, which stays blank until onConfigReceived stores the
        // new one.
        CardUtils2.storeRegistrationId(context, "");

        SdkConfigRequest request = new SdkConfigRequest();

        request.tokenKey = tokenKey;
        request.sessionKey = sessionKey;
        // transactionId fills both requestId and transactionId.
        request.requestId = transactionId;
        request.transactionId = transactionId;
        request.deviceType = "1";

        request.sdkVersion = "SDK;Android;3;GHOGHNOOS_1";
        request.packageName = context.getPackageName();

        RestRequests.postSdkConfig(context, request, this);
    }

    /**
     * Registers the device after a valid merchant check, and onActivationTimeout re-sends it. The
     * session timer is cancelled here and started again once the card list step finishes.
     */
    private void requestRegistration(String transactionId) {
        getView().setLoading(true);
        getView().cancelSessionTimer();

        String sdkUid = CardUtils2.getDeviceUid();
        String deviceModel = CardUtils2.getPhoneModel(context);

        // The API client is reset before registering. onWorkingKeyReceived then installs a new
        // AuthProvider built from the returned working key.
        ApiClient.resetClient();

        String signature = AuthProvider.getSignature();
        ActivationRequest request = new ActivationRequest(context, "00000", sdkUid, deviceModel, signature, "");
        request.transactionId = transactionId;
        request.requestUniqueId = transactionId;
        request.deviceToken = null;
        request.invoiceId = invoiceId;

        RestRequests.registerBale(context, request, this);
    }

    /**
     * Shows loading and sends the topup; onTopupRequestSuccess continues with verifyTopupPayment.
     */
    private void requestTopup(TopupRequest request) {
        getView().setLoading(true);
        RestRequests.topupRequest(context, request, this);
    }

    /**
     * Loads the topup catalog; the reply is handled by onSuccess(OperatorsResponse).
     */
    private void requestTopupServices(TopupCategoryRequest request) {
        RestRequests.getTopupServices2(context, request, this);
    }

    /**
     * Verify step for types 1 and 4, which retryBuyVerify calls again with a fresh timestamp. The
     * callback is written with its full package because the imported PaymentCallback is a
     * different interface, one this class implements.
     */
    public final void verifyBuyPayment(VerifyRequest request) {
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                .buyVerifyBackend(request)
                .enqueue(new ir.draritra.paymentmodule.Rest.PaymentCallback(this, request));
    }

    /**
     * Verify step for the type 3 charge route; retryChargeVerify re-sends the same request.
     */
    public final void verifyChargePayment(VerifyRequest request) {
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                .chargeVerifyBackend(request)
                .enqueue(new InquiryCallback(this, request));
    }

    /**
     * Verify step for topups (type 3 with a product id, and type 8); retryTopupVerify re-sends the
     * same request.
     */
    public final void verifyTopupPayment(VerifyRequest request) {
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                .TopupVerify_Backend(request)
                .enqueue(new ChargeInquiryCallback(this, request));
    }

    /**
     * Verify step for type 2; retryBillVerify re-sends the same request.
     */
    public final void verifyBillPayment(VerifyRequest request) {
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                .billVerifyBackend(request)
                .enqueue(new TransferCallback(this, request));
    }

    /**
     * Verifies a type 5 or 6 payment with verify kind 5. The handlers below either verify again,
     * show an error, or show the receipt.
     */
    public final void verifyOrganizationPayment(final InquiryResponse response) {
        VerifyRequest request = new VerifyRequest(context,
                response.token,
                response.orderId,
                response.referenceNumber,
                5,
                !TextUtils.isEmpty(merchantToken),
                true,
                tokenKey, sessionKey
        );

        OrganizationVerifyCallback callback = new OrganizationVerifyCallback() {
            @Override
            public final void onRetry() {
                // Response code "-3" re-verifies the same response by calling this method again.
                verifyOrganizationPayment(response);
            }

            @Override
            public final void onError(String msg) {
                getView().setLoading(false);
                getView().showBackError(msg);
            }

            @Override
            public final void onSuccess(OfflineResponse result) {
                // offlineCode must have at least 10 characters; otherwise substring throws before
                // the receipt is shown.
                getView().setLoading(false);
                // trackingCode was set earlier by TrackingCallback.onSuccess.
                result.trackingCode = MainPresenter.this.trackingCode;
                // the first 10 characters are a prefix, not part of the reference
                result.referenceCode = result.offlineCode.substring(10);
                getView().showReceipt(result);
            }
        };

        // ResultCheckCallback dispatches the reply to onRetry, onError or onSuccess above.
        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                .organizationVerifyPayment(request)
                .enqueue(new ResultCheckCallback(callback));
    }

    /**
     * Payment step for types 5 and 6. The request carries merchantToken, trackingMessage and
     * organizationTrackingId, so for type 5 the tracking inquiry must have succeeded first.
     * Success moves on to verifyOrganizationPayment.
     */
    private void sendBillPayment(PaymentRequest requestNew) {
        getView().setLoading(true);

        BillPaymentRequest request = new BillPaymentRequest(context, requestNew, tokenKey, sessionKey, merchantToken, trackingMessage, requestNew.amount, organizationTrackingId);
        if (paymentType == 6) request.requestUniqueId = null;

        RestRequests.organizationPayment2(context, request, new BillPaymentCallback() {
            @Override
            public final void onError(String msg) {
                getView().setLoading(false);
                getView().showBackError(msg);
            }

            @Override
            public final void onSuccess(InquiryResponse response) {
                verifyOrganizationPayment(response);
            }
        });


    }

    /**
     * Checks the merchant with a token instead of the key pair, using the default client rather
     * than getAuthClient. This step runs before registration supplies a working key.
     */
    private void verifyMerchantToken(String token) {
        TokenRequest request = new TokenRequest(context, token);
        // When TokenRequest leaves transactionId empty, the presenter's transactionId fills both
        // it and requestUniqueId.
        if (TextUtils.isEmpty(request.transactionId)) request.requestUniqueId = request.transactionId = transactionId;

        ApiClient.getDefaultClient(context).create(ApiInterface.class).verifyMerchantWithToken(request)
                .enqueue(new VerifyMerchantCallback(this));
    }

    // Used to find a specific service by amount and product id
    private static TopupService findPlan(OperatorsResponse response, String phoneNumber, Long amount, int productId) {
        // Scans only the operators whose operatorCode equals phoneNumber as an integer, and only
        // the first service category of each. The first plan with a matching serviceCode decides
        // the result. With amount null, that plan is returned. Otherwise a fixed plan must equal
        // amount exactly and a ranged plan must contain it; if not, null is returned without
        // checking later plans. Example: a ranged plan from 10000 to 50000 accepts 20000 and
        // rejects 60000.
        try {
            for (Operator operator : response.operators) {
                if (Integer.parseInt(phoneNumber) == Integer.parseInt(String.valueOf(operator.operatorCode))) {
                    for (TopupService plan : operator.serviceCategories.get(0).services) {
                        if (plan.serviceCode == productId) {
                            if (amount != null) {
                                // fixed-price plans must match exactly, others must fall in their range
                                if (plan.isFixedAmount && plan.amount.equals(amount))
                                    return plan;
                                if (!plan.isFixedAmount && amount <= plan.maxAmount && amount >= plan.minAmount)
                                    return plan;
                                return null;
                            } else {
                                return plan;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignores) {
        }
        // Also reached when no operator or service matches, or after any exception, such as a
        // non-numeric phoneNumber or a null catalog.
        return null;
    }

    /**
     * Handles the config reply. It records the server date, time and config version, and stops
     * with DISABLED when the service is off. Otherwise it stores the registration id and starts
     * the merchant check.
     */
    @Override
    public final void onConfigReceived(SdkConfigResponse response) {
        DateHelper.serverDate = response.serverDate;
        getView().applySdkConfig(response);
        AppConfig.configVersion = response.configVersion;

        String.format("onGetConfigurationSuccess(%s)", response.serverTime);

        // A disabled config ends the flow before the registration id is stored or configRetries is
        // reset.
        if (!response.enabled) {
            getView().setLoading(false);
            setStatus(PaymentStatus.DISABLED, null);
            getView().closeScreen();
            return;
        }

        DateHelper.saveDate(response.registrationId, true);
        DateHelper.saveDate(response.secondaryId, true);

        configRetries = 0;

        CardUtils2.storeRegistrationId(context, response.registrationId);

        // The nested assignment sets DateHelper.serverTime and passes the same value to
        // setServerTime.
        DateHelper.setServerTime(DateHelper.serverTime = response.serverTime);
        // Type 4 checks the merchant with tokenNumber and the other types with the merchantToken
        // field; an empty token falls back to the tokenKey and sessionKey pair.
        // onMerchantVerifyTimeout and onMerchantVerifyServerError repeat the same choice.
        if (paymentType == 4) {
            if (TextUtils.isEmpty(tokenNumber)) verifyMerchant(tokenKey, sessionKey);
            else verifyMerchantToken(tokenNumber);
        } else {
            if (TextUtils.isEmpty(merchantToken)) verifyMerchant(tokenKey, sessionKey);
            else verifyMerchantToken(merchantToken);
        }
    }

    /**
     * Generic error path: hides loading and shows the message, with no retry and no status.
     */
    @Override
    public final void onError(String msg) {
        getView().setLoading(false);
        getView().showBackError(msg);
    }


    /**
     * Re-sends the card save while terminalRetries stays below maxAttempts. After the third
     * timeout nothing more happens and the screen stays open.
     */
    @Override
    public final void onTerminalTimeout() {
        if (++terminalRetries < maxAttempts) {
            requestPaymentInfo();
        }
    }

    @Override
    public final void onTerminalReceived() {
        terminalRetries = 0;
    }

    /**
     * Re-sends registration up to two more times, then closes with FAILED_INIT.
     */
    @Override
    public final void onActivationTimeout() {
        if (++verifyRetries < maxAttempts) {
            requestRegistration(transactionId);
        } else {
            setStatus(PaymentStatus.FAILED_INIT, null);
            getView().closeScreen();
        }
    }

    /**
     * A refused registration gets no retry and closes with FAILED_INIT.
     */
    @Override
    public final void onActivationFailed() {
        setStatus(PaymentStatus.FAILED_INIT, null);
        getView().closeScreen();
    }

    /**
     * Cancels the ThreadGuard timeout before reporting, as every verify error handler and result
     * handler here does.
     */
    @Override
    public final void onBuyVerifyError(String s) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        getView().showBackError(s);
    }

    @Override
    public final void onBuyRequestError(String s) {
        getView().setLoading(false);
        getView().showBackError(s);
    }

    /**
     * Posts a re-verify through ThreadGuard that refreshes the timestamp first. When post returns
     * false, the chain ends with the timeout message through onTopupVerifyError.
     */
    @Override
    public final void retryTopupVerify(final VerifyRequest request) {
        if (!ThreadGuard.post(new Runnable() {
            @Override
            public final void run() {
                request.timestamp = DateHelper.getNow();
                MainPresenter.this.verifyTopupPayment(request);
            }
        })) {
            onTopupVerifyError(context.getString(R.string.timeout));
        }
    }


    @Override
    public final void onBillVerifyError(String msg) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    /**
     * Purchase accepted: verifies with kind 4, flags the request when paymentType is 4 and passes
     * directPayment through.
     */
    @Override
    public final void onBuyRequestSuccess(InquiryResponse response) {
        verifyBuyPayment(new VerifyRequest(context,
                response.token,
                response.orderId,
                response.referenceNumber,
                4,
                paymentType == 4,
                directPayment,
                tokenKey,
                sessionKey
        ));
    }

    @Override
    public final void onChargeVerifyError(String msg) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    /**
     * Same pattern as retryTopupVerify, for the charge verify step.
     */
    @Override
    public final void retryChargeVerify(final VerifyRequest request) {
        if (!ThreadGuard.post(new Runnable() {
            @Override
            public final void run() {
                request.timestamp = DateHelper.getNow();
                MainPresenter.this.verifyChargePayment(request);
            }
        })) {
            onChargeVerifyError(context.getString(R.string.timeout));
        }
    }


    /**
     * Retries requestSdkInit until configRetries reaches 3, then closes with FAILED_INIT.
     * onConfigTimeout shares the counter, so both kinds of failure add up.
     */
    @Override
    public final void onConfigFailed() {
        if (++configRetries < maxAttempts) {
            requestSdkInit();
        } else {
            getView().setLoading(false);
            setStatus(PaymentStatus.FAILED_INIT, null);
            getView().closeScreen();
        }
    }

    @Override
    public final void onTopupRequestError(String msg) {
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    /**
     * Counts like onConfigFailed. Example: a failure then a timeout bring configRetries to 2, and
     * the next failure of either kind closes the screen.
     */
    @Override
    public final void onConfigTimeout() {
        if (++configRetries < maxAttempts) {
            requestSdkInit();
        } else {
            getView().setLoading(false);
            setStatus(PaymentStatus.FAILED_INIT, null);
            getView().closeScreen();
        }
    }

    /**
     * Same pattern as retryTopupVerify, for the buy verify step.
     */
    @Override
    public final void retryBuyVerify(final VerifyRequest request) {


        if (!ThreadGuard.post(new Runnable() {
            @Override
            public final void run() {
                request.timestamp = DateHelper.getNow();
                MainPresenter.this.verifyBuyPayment(request);
            }
        })) {
            onBuyVerifyError(context.getString(R.string.timeout));
        }

    }

    /**
     * With no card list, the flow continues as in onCardListReceived but without suggestions.
     * Loading is hidden even when a tracking or catalog request follows.
     */
    @Override
    public final void onCardListFailed() {
        getView().setLoading(false);
        getView().startSessionTimer();

        if (paymentType == 5) {
            startOrganizationTracking();
        } else if (paymentType == 3 || paymentType == 8) {
            // Type 3 without a product id needs no catalog, so nothing more is loaded.
            if (selectedProductId != null) {
                // Will load services and select the plan
                requestTopupServices(new TopupCategoryRequest(context, paymentType == 3 ? "1" : "2"));
            }
        }
    }

    @Override
    public final void onChargeRequestError(String msg) {
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    /**
     * After three timeouts the step counts as failed rather than ending the screen, so
     * onCardListFailed continues the flow.
     */
    @Override
    public final void onCardListTimeout() {
        if (++timeoutRetries < maxAttempts) {
            requestConfiguration();
        } else {
            onCardListFailed();
        }
    }

    @Override
    public final void onBillRequestError(String msg) {
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    @Override
    public final void onTopupVerifyError(String msg) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        getView().showBackError(msg);
    }

    /**
     * Turns a Base64 string into a Bitmap. BitmapFactory returns null when the bytes are not a
     * decodable image, and malformed Base64 makes Base64.decode throw.
     */
    @Override
    public final Bitmap decodeImage(String s) {
        byte[] bytes = Base64.decode(s.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Repeats the merchant check with the same token choice as onConfigReceived. The counter is
     * shared with onMerchantVerifyServerError, so three failures of either kind in total close the
     * screen with FAILED_MERCHANT.
     */
    @Override
    public final void onMerchantVerifyTimeout() {
        if (++pollRetries < maxAttempts) {
            switch (paymentType) {
                case 4:
                    if (TextUtils.isEmpty(tokenNumber))
                        verifyMerchant(tokenKey, sessionKey);
                    else {
                        verifyMerchantToken(tokenNumber);
                    }
                    break;
                default:
                    if (TextUtils.isEmpty(merchantToken))
                        verifyMerchant(tokenKey, sessionKey);
                    else {
                        verifyMerchantToken(merchantToken);
                    }
                    break;
            }
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Timeout");
            setStatus(PaymentStatus.FAILED_MERCHANT, null);
            getView().closeScreen();
        }
    }

    /**
     * Sends the tracking inquiry for the token from startOrganizationTracking. Each call builds a
     * fresh TrackingCallback around the same TokenResponse, which TrackingRetryTask uses to call
     * this method again.
     */
    public final void inquireOrganizationTracking(TokenResponse response) {
        // The token is passed in two argument positions. TrackingRetryTask calls this again with
        // the same TokenResponse.
        BillVerifyRequest request = new BillVerifyRequest(context, response.token, response.token, response.requestUniqueId);
        TrackingCallback callback = new TrackingCallback(this, response);


        ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class).organizationInquiryTracking(request)
                .enqueue(new StatusRetryCallback(callback));

    }

    /**
     * Identical to onMerchantVerifyTimeout apart from the log text, and it draws on the same
     * pollRetries budget.
     */
    @Override
    public final void onMerchantVerifyServerError() {
        if (++pollRetries < maxAttempts) {
            switch (paymentType) {
                case 4:
                    if (TextUtils.isEmpty(tokenNumber))
                        verifyMerchant(tokenKey, sessionKey);
                    else {
                        verifyMerchantToken(tokenNumber);
                    }
                    break;
                default:
                    if (TextUtils.isEmpty(merchantToken))
                        verifyMerchant(tokenKey, sessionKey);
                    else {
                        verifyMerchantToken(merchantToken);
                    }
                    break;
            }
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Internal Error");
            setStatus(PaymentStatus.FAILED_MERCHANT, null);
            getView().closeScreen();
        }
    }

    /**
     * Sends the payment for the constructor's type, using the view's payment data. Type 3 with a
     * product id and type 8 need selectedPlan from the catalog step, and type 5 needs the tracking
     * id.
     */
    @Override
    public final void startPayment() {
        PaymentRequest requestNew;
        switch (paymentType) {
            case 1:
            case 4:
                // The view wraps its payment data in a purchase request; TransactionCallback2
                // routes the reply back to this presenter.
                PurchaseRequest request = getView().buildPurchaseRequest(getView().buildPaymentRequest());
                getView().setLoading(true);
                ApiClient.getAuthClient(context, RestRequests.toJson(request)).create(ApiInterface.class)
                        .buyRequestBackend(request)
                        .enqueue(new TransactionCallback2(this));
                break;
            case 2:
                requestNew = getView().buildPaymentRequest();

                // The bill request also carries a prefix that BillUtils.parseBillIdPrefix derives
                // from billNumber.
                BillRequest request2 = new BillRequest(context, requestNew, tokenKey, sessionKey, merchantToken, billNumber, paymentId, BillUtils.parseBillIdPrefix(billNumber));
                getView().setLoading(true);
                ApiClient.getAuthClient(context, RestRequests.toJson(request2)).create(ApiInterface.class)
                        .billRequestBackend(request2)
                        .enqueue(new BasicResponseCallback(this));

                break;
            case 3:

                // With no product id, the charge request is sent without a catalog lookup.
                if (selectedProductId == null) {
                    requestNew = getView().buildPaymentRequest();
                    MobileChargeRequest chargeRequest = new MobileChargeRequest(context, requestNew, tokenKey, sessionKey, merchantToken, phoneNumber, cardNumber);
                    getView().setLoading(true);
                    ApiClient.getAuthClient(context, RestRequests.toJson(chargeRequest)).create(ApiInterface.class)
                            .chargeRequestBackend(chargeRequest)
                            .enqueue(new ResponseCallback(this));
                } else {
                    // This needs onSuccess(OperatorsResponse) to have stored selectedPlan and a
                    // matching plan to exist. Without a plan no request is sent.
                    TopupService plan = findPlan(selectedPlan, phoneNumber, amount, selectedProductId);
                    // Without a plan, no request is sent and no loading indicator is shown.
                    if (plan == null) break;
                    PaymentRequest request1 = getView().buildPaymentRequest();
                    // payable amount includes the plan's percentage fee
                    TopupRequest topupRequest = new TopupRequest(context, request1, tokenKey, sessionKey, merchantToken,
                            plan.serviceCode,
                            Integer.parseInt("1"),
                            cardNumber == null ? "" : cardNumber,
                            (long) ((plan.vat * 1.0 / 100.0 + 1.0) * amount),
                            amount,
                            phoneNumber.startsWith("0") ? phoneNumber : "0" + phoneNumber);

                    requestTopup(topupRequest);
                }

                break;
            // Types 5 and 6 share one path; sendBillPayment itself drops requestUniqueId for type
            // 6.
            case 5:
                sendBillPayment(getView().buildPaymentRequest());
                break;
            case 6:
                sendBillPayment(getView().buildPaymentRequest());
                break;
            // Type 8 passes a null amount to findPlan, so the first plan with the product id is
            // used and its own price is charged. Example: plan.amount 50000 with vat 9 gives
            // 54500.
            case 8:
                TopupService plan = findPlan(selectedPlan, phoneNumber, null, selectedProductId);
                if (plan == null) break;
                PaymentRequest paymentRequest = getView().buildPaymentRequest();
                TopupRequest topupRequest = new TopupRequest(context, paymentRequest, tokenKey, sessionKey, merchantToken,
                        plan.serviceCode,
                        Integer.parseInt("2"),
                        cardNumber == null ? "" : cardNumber,
                        (long) ((plan.vat * 1.0 / 100.0 + 1.0) * plan.amount), plan.amount,
                        phoneNumber.startsWith("0") ? phoneNumber : "0" + phoneNumber);

                requestTopup(topupRequest);
                break;
            default:
                break;
        }
    }

    /**
     * When the card list arrives, this resets its retry counter, starts the session timer and
     * shows the suggestions. It then starts organization tracking (type 5), loads the catalog
     * (type 3 or 8 with a product id), or leaves the screen ready for input.
     */
    @Override
    public final void onCardListReceived(CardTokensResponse response) {
        timeoutRetries = 0;
        plans = response.cardTokens;
        getView().startSessionTimer();
        getView().setCardSuggestions(plans);
        if (paymentType == 5) {
            startOrganizationTracking();
        } else if ((paymentType == 3 || paymentType == 8) && selectedProductId != null) {
            // Will load services and select the plan
            requestTopupServices(new TopupCategoryRequest(context, paymentType == 3 ? "1" : "2"));
        } else {
            getView().setLoading(false);
        }
    }

    /**
     * The success handlers use these verify kinds: charge 1, topup 2, bill 3, buy 4, organization
     * 5. Except for buy, each one flags whether merchantToken is set.
     */
    @Override
    public final void onChargeRequestSuccess(InquiryResponse response) {
        verifyChargePayment(new VerifyRequest(context,
                response.token,
                response.orderId,
                response.referenceNumber,
                1,
                !TextUtils.isEmpty(merchantToken),
                true,
                tokenKey, sessionKey
        ));
    }

    /**
     * Topup accepted: verifies with kind 2 through the topup verify endpoint.
     */
    @Override
    public final void onTopupRequestSuccess(InquiryResponse response) {
        verifyTopupPayment(new VerifyRequest(context,
                response.token,
                response.orderId,
                response.referenceNumber,
                2,
                !TextUtils.isEmpty(merchantToken),
                true,
                tokenKey, sessionKey
        ));
    }

    /**
     * Same pattern as retryTopupVerify, for the bill verify step.
     */
    @Override
    public final void retryBillVerify(final VerifyRequest request) {
        if (!ThreadGuard.post(new Runnable() {
            @Override
            public final void run() {
                request.timestamp = DateHelper.getNow();
                MainPresenter.this.verifyBillPayment(request);
            }
        })) {
            onBillVerifyError(context.getString(R.string.timeout));
        }
    }

    @Override
    public final void onBillRequestSuccess(InquiryResponse response) {
        verifyBillPayment(new VerifyRequest(context,
                response.token,
                response.orderId,
                response.referenceNumber,
                3,
                !TextUtils.isEmpty(merchantToken),
                true,
                tokenKey, sessionKey
        ));
    }

    /**
     * A valid merchant check shows the merchant details and moves on to registration. An invalid
     * one closes with FAILED_MERCHANT and logs the same text as the server-error path.
     */
    @Override
    public final void onMerchantVerified(MerchantVerifyResponse response) {
        if (response.merchantVerify.isValid) {
            getView().showMerchantInfo(response);
            requestRegistration(transactionId);
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Internal Error");
            setStatus(PaymentStatus.FAILED_MERCHANT, null);
            getView().closeScreen();
        }
    }

    /**
     * Final step for types 1 and 4: stops the timeout, starts the card save if it was chosen, then
     * shows the receipt without waiting for the save.
     */
    @Override
    public final void onPaymentResult(PaymentResponse response) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        if (getView().isAddCardSelected()) {
            requestPaymentInfo();
        }
        getView().showReceipt(response);
    }

    /**
     * Catalog reply: stored in selectedPlan for startPayment. The chosen plan is then looked up
     * with the requested amount for type 3, and without one for type 8.
     */
    @Override
    public final void onSuccess(OperatorsResponse response) {
        selectedPlan = response;
        getView().setLoading(false);
        TopupService plan = findPlan(selectedPlan, phoneNumber, paymentType == 3 ? amount : null, selectedProductId);
        // A missing plan shows an exit error for type 3 or 8. startPayment would find the same
        // null and send nothing.
        if (plan == null) {
            if (paymentType == 3) {
                getView().showExitError("\u0634\u0627\u0631\u0698 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0645\u0648\u062c\u0648\u062f \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f");
            } else if (paymentType == 8) {
                getView().showExitError("\u0628\u0633\u062a\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647 \u0645\u0648\u062c\u0648\u062f \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f");
            }
        } else {
            // The price shown includes vat: type 3 scales the requested amount and type 8 the
            // plan's own price. Example: 10000 at vat 9 shows 10900.
            getView().showChargeInfo(
                    plan.serviceName,
                    (long) ((paymentType == 3 ? amount : plan.amount) * (plan.vat * 1.0 / 100.0 + 1.0))
            );
        }
    }

    /**
     * Final step for type 2: the bill values from the constructor are written into the response
     * before the receipt is shown.
     */
    @Override
    public final void onBillVerified(BillInquiryResponse response) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        if (getView().isAddCardSelected()) {
            requestPaymentInfo();
        }
        response.payId = billNumber;
        response.billId = paymentId;
        getView().showReceipt(response);
    }

    /**
     * Final step for the charge route. The phone number reaches the receipt in a Bundle under the
     * key providerid.
     */
    @Override
    public final void onPinChargeResult(PinChargeResponse response) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        if (getView().isAddCardSelected()) {
            requestPaymentInfo();
        }
        Bundle bundle = new Bundle();
        bundle.putString("providerid", phoneNumber);
        response.bundle = bundle;
        getView().showReceipt(response);
    }

    /**
     * Same handling as onPinChargeResult, for topup results.
     */
    @Override
    public final void onTopupResult(TopupSerialResponse response) {
        ThreadGuard.cancelTimeout();
        getView().setLoading(false);
        if (getView().isAddCardSelected()) {
            requestPaymentInfo();
        }
        Bundle bundle = new Bundle();
        bundle.putString("providerid", phoneNumber);
        response.bundle = bundle;
        getView().showReceipt(response);
    }

    /**
     * Registration reply. It stores the working key, user id, transactionId and invoiceId, and
     * installs a new AuthProvider from the working key. Only then does it request the card list,
     * which reads the stored user id.
     */
    @Override
    public final void onWorkingKeyReceived(WorkingKeyResponse response) {
        verifyRetries = 0;

        CardUtils2.storeWorkingKey(context, response.workingKey);
        // Long.parseLong throws NumberFormatException if userId is not a whole number, and the
        // rest of this method then does not run.
        CardUtils2.storeUserId(context, Long.valueOf(Long.parseLong(response.userId)));
        CardUtils2.storePhoneNumber(context, transactionId);
        CardUtils2.storeInvoiceId(context, invoiceId);
        ApiClient.setAuthProvider(new AuthProvider(response.workingKey));

        requestConfiguration();
    }

}
