/*
 * Static entry points that each build a Retrofit ApiInterface, enqueue one request and translate
 * the reply into calls on a caller-supplied RestCallbacks listener. Configuration, bale
 * registration, merchant verification and topup service listing use ApiClient.getDefaultClient.
 * Topup, card list, card addition and organization payment use ApiClient.getAuthClient, which also
 * receives the request serialized by toJson. Each method returns once the call is enqueued, and
 * results arrive later through an anonymous Callback. The class has no fields, so the methods
 * share no state.
 */
package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.GsonBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ir.draritra.paymentmodule.Exceptions.NoConnectivityException;
import ir.draritra.paymentmodule.Helper.AppConfig;
import ir.draritra.paymentmodule.Helper.ErrorHelper;
import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.bill.BillPaymentRequest;
import ir.draritra.paymentmodule.Model.card.CardDetailsRequest;
import ir.draritra.paymentmodule.Model.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupCategoryRequest;
import ir.draritra.paymentmodule.Model.mobilecharge.topup.TopupRequest;
import ir.draritra.paymentmodule.Model.responses.InquiryResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardResponse;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.topup.catalog.OperatorsResponse;

import java.net.SocketTimeoutException;

public final class RestRequests {

    /**
     * Fetches the SDK configuration with the default client. Success needs a response.code() value
     * below 300 and an errorCode of 0. Any other result is a plain failure.
     */
    public static void postSdkConfig(Context context, SdkConfigRequest request, final RestCallbacks.SdkConfigCallback callback) {
        // A fresh ApiInterface is created from the default client on every call, and the request
        // object is sent as given.
        ApiClient.getDefaultClient(context).create(ApiInterface.class).sdkConfig(request)
                .enqueue(new Callback<SdkConfigResponse>() {
                    @Override
                    public void onResponse(Call<SdkConfigResponse> call, Response<SdkConfigResponse> response) {
                        // With && the body is read only when the status is below 300. For example,
                        // status 200 with errorCode 7 calls onConfigFailed, exactly as status 500
                        // does.
                        if (response.code() < 300 && response.body().errorCode == 0) {
                            callback.onConfigReceived(response.body());

                        } else {
                            callback.onConfigFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<SdkConfigResponse> call, Throwable error) {
                        // Only missing connectivity and socket timeouts are reported as connection
                        // errors. Every other throwable ends in onConfigFailed.
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onConfigTimeout();
                        } else {
                            callback.onConfigFailed();
                        }
                    }
                });
    }

    /**
     * Registers with the bale service, choosing the URL at call time. When
     * AppConfig.baleRegistrationUrl is empty, ApiClient.getBaseUrl() + "BaleRegisteration" is
     * used. Otherwise the configured URL is used. The reply is reported through
     * onWorkingKeyReceived, onActivationTimeout or onActivationFailed.
     */
    public static void registerBale(Context context, ActivationRequest request, final RestCallbacks.BaleRegisterCallback registerCallback) {
        // Built before the URL choice because both branches of the conditional call registerBale
        // on it.
        ApiInterface baleApiInterface = ApiClient.getDefaultClient(context).create(ApiInterface.class);

        (TextUtils.isEmpty(AppConfig.baleRegistrationUrl) ? baleApiInterface.registerBale(ApiClient.getBaseUrl() + "BaleRegisteration", request) : baleApiInterface.registerBale(AppConfig.baleRegistrationUrl, request))
                .enqueue(new Callback<WorkingKeyResponse>() {
            @Override
            public void onResponse(Call<WorkingKeyResponse> call, Response<WorkingKeyResponse> response) {
                // serviceResult values 1 and 2 are the only rejected ones. Any other value counts
                // as success when response.code() is below 300.
                if (response.code() < 300 && response.body().serviceResult != 1 && response.body().serviceResult != 2) {
                    // For example, status 200 with serviceResult 0 or 3 arrives here, while
                    // serviceResult 2 goes to onActivationFailed.
                    registerCallback.onWorkingKeyReceived(response.body());
                } else {
                    registerCallback.onActivationFailed();
                }
            }

            @Override
            public void onFailure(Call<WorkingKeyResponse> call, Throwable error) {
                // Only missing connectivity and socket timeouts count as timeouts. Any other
                // throwable is reported as an activation failure.
                if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                    registerCallback.onActivationTimeout();
                } else {
                    registerCallback.onActivationFailed();
                }
            }
        });
    }

    /**
     * Verifies the merchant with the default client. Same rule as postSdkConfig: response.code()
     * below 300 and errorCode 0 means success.
     */
    public static void verifyMerchant2(Context context, TerminalMerchantInfo merchantInfo, final RestCallbacks.MerchantVerifyCallback callback) {
        ApiInterface apiInterface = ApiClient.getDefaultClient(context).create(ApiInterface.class);
        apiInterface.verifyMerchant(merchantInfo).enqueue(new Callback<MerchantVerifyResponse>() {
            @Override
            public void onResponse(Call<MerchantVerifyResponse> call, Response<MerchantVerifyResponse> response) {
                if (response.code() < 300 && response.body().errorCode == 0) {
                    callback.onMerchantVerified(response.body());
                } else {
                    callback.onMerchantVerifyServerError();
                }
            }

            @Override
            public void onFailure(Call<MerchantVerifyResponse> call, Throwable error) {
                // Connectivity and timeout problems are separated from all other throwables, which
                // are grouped with server errors.
                if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                    callback.onMerchantVerifyTimeout();
                } else {
                    callback.onMerchantVerifyServerError();
                }
            }
        });
    }

    /**
     * Fetches topup operators and reports either the OperatorsResponse or a text. A rejected reply
     * yields the first server message when it is non-empty, or else a fixed Persian failure text.
     * Any throwable yields a fixed connection text.
     */
    public static void getTopupServices2(Context context, TopupCategoryRequest request, final RestCallbacks.TopupServicesCallback callback) {
        ApiClient.getDefaultClient(context).create(ApiInterface.class).getTopupServices(request)
                .enqueue(new Callback<OperatorsResponse>() {
                    @Override
                    public void onResponse(Call<OperatorsResponse> call, Response<OperatorsResponse> response) {
                        if (response.code() < 300) {
                            if (response.body().errorCode == 0) {
                                callback.onSuccess(response.body());
                            } else {
                                // Only messages[0] is examined. For example, errorCode 4 with
                                // messages {"", "x"} gives the fixed text, not "x".
                                callback.onError(response.body().messages != null && response.body().messages.length > 0 && !TextUtils.isEmpty(response.body().messages[0]) ? response.body().messages[0] : "عملیات ناموفق بود");
                            }
                        } else {
                            callback.onError("عملیات ناموفق بود");
                        }
                    }

                    @Override
                    public void onFailure(Call<OperatorsResponse> call, Throwable error) {
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onError("ارتباط با سرور برقرار نشد");
                        } else {
                            callback.onError("ارتباط با سرور برقرار نشد");
                        }
                    }
                });
    }

    public static void topupRequest(Context context, TopupRequest request, final RestCallbacks.ChargeCallback callback) {
        // The auth client is built per call with the request's JSON from toJson, and the same
        // request object is then passed to TopupRequest_Backend.
        ApiClient.getAuthClient(context, toJson(request)).create(ApiInterface.class).TopupRequest_Backend(request)
                .enqueue(new Callback<InquiryResponse>() {
                    @Override
                    public void onResponse(Call<InquiryResponse> call, Response<InquiryResponse> response) {
                        if (response.code() < 300) {
                            // A null responseCode and a non-zero code both map to ERRORCODE_200. A
                            // response.code() of 300 or more maps to ERRORCODE_500.
                            if (response.body().responseCode != null) {
                                if (response.body().responseCode.equals("0")) {
                                    callback.onTopupRequestSuccess(response.body());
                                } else {
                                    String code = response.body().responseCode;
                                    callback.onTopupRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                                }
                            } else
                                callback.onTopupRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                        } else {
                            callback.onTopupRequestError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
                        }
                    }

                    @Override
                    public void onFailure(Call<InquiryResponse> call, Throwable error) {
                        // Throwables are converted by ErrorHelper.fromThrowable rather than split
                        // into timeout and failure.
                        callback.onTopupRequestError(ErrorHelper.fromThrowable(error));
                    }
                });
    }

    /**
     * Loads the card list through the auth client. Success needs a status below 300, errorCode 0
     * and succeeded true. Throwables are reported as onCardListTimeout for connectivity or timeout
     * and as onCardListFailed otherwise.
     */
    public static void getCardList2(Context context, final CardHolderRequest request, final RestCallbacks.CardListCallback callback) {
        // Captured before enqueue so that onFailure can log how long the call ran.
        final long time_started = System.currentTimeMillis();
        ApiClient.getAuthClient(context, toJson(request)).create(ApiInterface.class).getCardList(request)
                .enqueue(new Callback<CardTokensResponse>() {
                    @Override
                    public void onResponse(Call<CardTokensResponse> call, Response<CardTokensResponse> response) {
                        if (response.code() < 300) {
                            // Both flags must hold. For example, errorCode 0 with succeeded false
                            // still ends in onCardListFailed.
                            if (response.body().errorCode == 0 && response.body().succeeded) {
                                callback.onCardListReceived(response.body());
                            } else {
                                callback.onCardListFailed();
                            }
                        } else {
                            callback.onCardListFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<CardTokensResponse> call, Throwable error) {
                        // The elapsed milliseconds are made a double before dividing, so 2500 ms
                        // logs 2.5 rather than 2.
                        Log.d("CARDLIST DURATION", "" + (System.currentTimeMillis() - time_started) * 1.0 / 1000);
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onCardListTimeout();
                        } else {
                            callback.onCardListFailed();
                        }
                    }
                });
    }

    /**
     * Adds a card through the auth client. Only two outcomes reach the callback:
     * onTerminalReceived for a status below 300 with errorCode 0, and onTerminalTimeout for
     * missing connectivity or a socket timeout. Other replies and other throwables produce no
     * callback.
     */
    public static void addCard2(Context context, CardDetailsRequest request, final RestCallbacks.SimpleCallback callback) {
        ApiClient.getAuthClient(context, toJson(request)).create(ApiInterface.class).addCard(request)
                .enqueue(new Callback<CardResponse>() {
                    @Override
                    public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                        if (response.code() < 300) {
                            if (response.body().errorCode == 0) {
                                callback.onTerminalReceived();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardResponse> call, Throwable error) {
                        if (error instanceof NoConnectivityException || error instanceof SocketTimeoutException) {
                            callback.onTerminalTimeout();
                        }
                    }
                });
    }

    /**
     * Sends a bill payment through the auth client. The responseCode is mapped by the same rules
     * as topupRequest, with results reported through onSuccess and onError.
     */
    public static void organizationPayment2(Context context, BillPaymentRequest request, final RestCallbacks.BillPaymentCallback callback) {
        ApiClient.getAuthClient(context, toJson(request)).create(ApiInterface.class).organizationPayment(request)
                .enqueue(new Callback<InquiryResponse>() {
                    @Override
                    public void onResponse(Call<InquiryResponse> call, Response<InquiryResponse> response) {
                        if (response.code() < 300) {
                            if (response.body().responseCode != null) {
                                // Only the exact string "0" succeeds. A null code is filtered out
                                // above, and any other code becomes an ERRORCODE_200 error.
                                if (response.body().responseCode.equals("0")) {
                                    callback.onSuccess(response.body());
                                } else {
                                    callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                                }
                            } else
                                callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_200));
                        } else {
                            callback.onError(ErrorHelper.fromResponse(response.body(), ErrorHelper.ErrorType.ERRORCODE_500));
                        }
                    }

                    @Override
                    public void onFailure(Call<InquiryResponse> call, Throwable error) {
                        // Any throwable is turned into an error object by
                        // ErrorHelper.fromThrowable.
                        callback.onError(ErrorHelper.fromThrowable(error));
                    }
                });
    }

    /**
     * Serializes a request into the JSON string handed to getAuthClient. A new GsonBuilder is built on
     * each call, so no instance is shared between calls.
     */
    public static String toJson(Object object) {
        GsonBuilder gson = new GsonBuilder();
        gson.disableHtmlEscaping();
        return gson.create().toJson(object);
    }

}
