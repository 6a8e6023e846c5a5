package ir.draritra.paymentmodule.Rest;

import a.a.a.g_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Helper.AppConfig;
import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.requests.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.requests.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.requests.bill.BillPaymentRequest;
import ir.draritra.paymentmodule.Model.requests.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.requests.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.requests.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.requests.mobilecharge.topup.TopupRequest;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;

import java.net.SocketTimeoutException;

/**
 * Static entry points that each send one request and map its outcome onto the matching
 * RestCallbacks methods.
 */
public final class RestRequests {

    /**
     * Fetches the SDK configuration with the default client. Success needs a response.a.c value
     * below 300 and an errorCode of 0. Any other result is a plain failure.
     */
    public static void postSdkConfig(Context context, SdkConfigRequest request, final RestCallbacks.SdkConfigCallback callback) {
        ApiClient.getDefaultClient(context).a(ApiInterface.class).sdkConfig(request)
                .i(new na.d_2<SdkConfigResponse>() {
                    @Override
                    public void a(na.l_2<SdkConfigResponse> response) {
                        if (response.a.c < 300 && response.b.errorCode == 0) {
                            callback.onSuccess(response.b);

                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        // Only missing connectivity and socket timeouts are reported as connection
                        // errors. Every other throwable ends in onFailure.
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onConnectionError();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Registers with the default client. A null or empty AppConfig.baleRegistrationUrl falls back
     * to the base URL plus "BaleRegisteration". Changing that spelling changes the URL requested.
     */
    public static void registerBale(Context context, ActivationRequest request, final RestCallbacks.BaleRegisterCallback registerCallback) {
        ApiInterface baleApiInterface = ApiClient.getDefaultClient(context).a(ApiInterface.class);

        (TextUtils.isEmpty(AppConfig.baleRegistrationUrl) ? baleApiInterface.registerBale(ApiClient.getBaseUrl() + "BaleRegisteration", request) : baleApiInterface.registerBale(AppConfig.baleRegistrationUrl, request))
                .i(new na.d_2<WorkingKeyResponse>() {
            @Override
            public void a(na.l_2<WorkingKeyResponse> response) {
                // serviceResult values 1 and 2 are the only rejected ones. Any other value counts
                // as success when response.a.c is below 300.
                if (response.a.c < 300 && response.b.serviceResult != 1 && response.b.serviceResult != 2) {
                    registerCallback.onSuccess(response.b);
                } else {
                    registerCallback.onFailure();
                }
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                    registerCallback.onConnectionError();
                } else {
                    registerCallback.onFailure();
                }
            }
        });
    }

    /**
     * Verifies the merchant with the default client. Same rule as postSdkConfig: response.a.c
     * below 300 and errorCode 0 means success.
     */
    public static void verifyMerchant2(Context context, TerminalMerchantInfo merchantInfo, final RestCallbacks.MerchantVerifyCallback callback) {
        ApiInterface apiInterface = ApiClient.getDefaultClient(context).a(ApiInterface.class);
        apiInterface.verifyMerchant(merchantInfo).i(new na.d_2<MerchantVerifyResponse>() {
            @Override
            public void a(na.l_2<MerchantVerifyResponse> response) {
                if (response.a.c < 300 && response.b.errorCode == 0) {
                    callback.onSuccess(response.b);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                    callback.onConnectionError();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Loads topup services. Unlike the methods above, every failure arrives as a message string
     * through onError, not through separate failure and connection callbacks.
     */
    public static void getTopupServices2(Context context, TopupCategoryRequest request, final RestCallbacks.TopupServicesCallback callback) {
        ApiClient.getDefaultClient(context).a(ApiInterface.class).getTopupServices(request)
                .i(new na.d_2<OperatorsResponse>() {
                    @Override
                    public void a(na.l_2<OperatorsResponse> response) {
                        if (response.a.c < 300) {
                            if (response.b.errorCode == 0) {
                                callback.onSuccess(response.b);
                            } else {
                                // Shows the server's first message when it is not empty. A null or
                                // empty entry falls back to the fixed Persian failure text.
                                callback.onError(!TextUtils.isEmpty(response.b.messages[0]) ? response.b.messages[0] : "عملیات ناموفق بود");
                            }
                        } else {
                            callback.onError("عملیات ناموفق بود");
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        // Both branches send the same "could not connect" text, so the caller sees
                        // every throwable as a connection problem.
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onError("ارتباط با سرور برقرار نشد");
                        } else {
                            callback.onError("ارتباط با سرور برقرار نشد");
                        }
                    }
                });
    }

    /**
     * Sends the topup with the auth client, which receives the JSON of this same request object.
     * Only responseCode "0" is success.
     */
    public static void topupRequest(Context context, TopupRequest request, final RestCallbacks.ChargeCallback callback) {
        ApiClient.getAuthClient(context, toJson(request)).a(ApiInterface.class).TopupRequest_Backend(request)
                .i(new na.d_2<InquiryResponse>() {
                    @Override
                    public void a(na.l_2<InquiryResponse> response) {
                        if (response.a.c < 300) {
                            // A null responseCode and a non-zero code both map to ERRORCODE_200. A
                            // response.a.c of 300 or more maps to ERRORCODE_500.
                            if (response.b.responseCode != null) {
                                if (response.b.responseCode.equals("0")) {
                                    callback.onSuccess(response.b);
                                } else {
                                    String code = response.b.responseCode;
                                    callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                                }
                            } else
                                callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                        } else {
                            callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_500));
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        callback.onError(ErrorHelper.fromThrowable(error));
                    }
                });
    }

    /**
     * Fetches saved cards with the auth client. Success needs errorCode 0 and succeeded set
     * together.
     */
    public static void getCardList2(Context context, final CardHolderRequest request, final RestCallbacks.CardListCallback callback) {
        // Start time for the duration logged in the throwable path.
        final long time_started = System.currentTimeMillis();
        ApiClient.getAuthClient(context, toJson(request)).a(ApiInterface.class).getCardList(request)
                .i(new na.d_2<CardTokensResponse>() {
                    @Override
                    public void a(na.l_2<CardTokensResponse> response) {
                        if (response.a.c < 300) {
                            if (response.b.errorCode == 0 && response.b.succeeded) {
                                callback.onSuccess(response.b);
                            } else {
                                callback.onFailure();
                            }
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        // Logs elapsed seconds; for example, 2500 ms logs "2.5". Only the
                        // throwable path logs it.
                        Log.d("CARDLIST DURATION", "" + (System.currentTimeMillis() - time_started) * 1.0 / 1000);
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onConnectionError();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    /**
     * Adds a card with the auth client, given the JSON of the same request.
     */
    public static void addCard2(Context context, CardDetailsRequest request, final RestCallbacks.SimpleCallback callback) {
        ApiClient.getAuthClient(context, toJson(request)).a(ApiInterface.class).addCard(request)
                .i(new na.d_2<CardResponse>() {
                    @Override
                    public void a(na.l_2<CardResponse> response) {
                        if (response.a.c < 300) {
                            if (response.b.errorCode == 0) {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onConnectionError();
                        }
                    }
                });
    }

    /**
     * Pays an organization bill with the auth client. The outcome mapping is the same as
     * topupRequest.
     */
    public static void organizationPayment2(Context context, BillPaymentRequest request, final RestCallbacks.BillPaymentCallback callback) {
        ApiClient.getAuthClient(context, toJson(request)).a(ApiInterface.class).organizationPayment(request)
                .i(new na.d_2<InquiryResponse>() {
                    @Override
                    public void a(na.l_2<InquiryResponse> response) {
                        if (response.a.c < 300) {
                            if (response.b.responseCode != null) {
                                if (response.b.responseCode.equals("0")) {
                                    callback.onSuccess(response.b);
                                } else {
                                    callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                                }
                            } else
                                callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_200));
                        } else {
                            callback.onError(ErrorHelper.fromResponse(response.b, ErrorHelper.ErrorType.ERRORCODE_500));
                        }
                    }

                    @Override
                    public void a(Throwable error) {
                        callback.onError(ErrorHelper.fromThrowable(error));
                    }
                });
    }

    /**
     * Serializes a request into the JSON string handed to getAuthClient. A new g_2 is built on
     * each call, so no instance is shared between calls.
     */
    public static String toJson(Object object) {
        g_2 gson = new g_2();
        gson.m = false;
        return gson.a().g(object);
    }

}
