package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import api.ApiService;
import api.FormCallback;
import api.FormSegmentsCallback;
import api.MerchantMemoCallback;
import interfaces.TrackingCodesCallback;

import callbacks.FederationCallback2;
import callbacks.FederationInfo;
import callbacks.InquiryCallback;
import callbacks.MplTokenCallback;
import rb.ShaparakInfo;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.GetFederationRequest.GetFederationRequest;
import io.calrerex.messenger.models.KeyForCustomSegment.KeyForCustomSegRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.form_request.FormItemsResponse;
import io.calrerex.messenger.models.getmemoformerchant.GetMemoForMerchantResponse;
import io.calrerex.messenger.models.inquiry.InquiryRequest;
import io.calrerex.messenger.models.putformsrequest.PutFormResponse;
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalRequest;
import io.calrerex.messenger.models.registerUser.RegisterUserRequest;
import io.calrerex.messenger.models.requestSejamOtp.OtpSejamResult;
import io.calrerex.messenger.models.trackingCode.SmartTrackingCodesRequest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley client for the wallet and federation endpoints. Each method sends one JsonObjectRequest
 * and parses both the success body and the error body into the same Gson model. It passes data on
 * to the callback when meta.success is true, the server message when it is false, and the
 * server_error string when parsing throws.
 */
public class WalletApiClient implements ApiService {

    private final Context context;
    private final SharedPreferencesHandler preferences;
    private RequestQueue requestQueue;
    private MplTokenCallback tokenCallback;
    private FederationCallback2 kycInformationRequest;
    private String publicKey2;
    private String ibanNumber;
    private String montakhabLink;
    private boolean shahkarEnabled = false;
    private boolean active;



    /**
     * Asks the federation service to start the sejam OTP step for the national code held in
     * preferences. The callback gets true/true on success, or false/false with a localized
     * message.
     */
    public void requestSejamOtp(ShaparakInfo callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null. A missing national
            // code therefore posts an empty object.
            jsonRequestBody.put("national_id", preferences.loadNationalCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/api/wallet/v4.1.0/federation/sejam/otp",
                jsonRequestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            OtpSejamResult model = new Gson().fromJson(response.toString(), OtpSejamResult.class);
                            // A body without meta makes getMeta() return null and throw, which the
                            // catch reports as server_error.
                            if (model.getMeta().getSuccess())
                                callback.onResult(true, true, "");
                            else
                                callback.onResult(false, false, getLocalizedMessage(model.getMessage()));
                        } catch (Exception e) {
                            // This catch also traps anything thrown by callback.onResult itself. A
                            // callback that throws is therefore called a second time, now with
                            // server_error. The same holds in every listener of this class.
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "otpRequest");

                        // The error body uses the same envelope as a successful response
                        try {
                            // Volley leaves networkResponse null when no response arrived, as on a
                            // timeout or with no connection. The NullPointerException raised here
                            // lands in the catch, so those cases end as server_error rather than a
                            // crash. new String uses the platform charset, which on Android is
                            // UTF-8.
                            String body = new String(error.networkResponse.data);
                            OtpSejamResult model = new Gson().fromJson(body, OtpSejamResult.class);

                            if (model.getMeta().getSuccess())
                                callback.onResult(true, true, "");
                            else
                                callback.onResult(false, false, getLocalizedMessage(model.getMessage()));
                        } catch (Exception e) {
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // Only this method and getKycInformation pick the real or test token by network.
                // The other calls here always send the real token.
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        // No retries, so Volley sends this request at most once. The 0 ms initial timeout is
        // handed to the HTTP stack unchanged. Every method in this class uses the same policy.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Fetches the field list of one form segment. The request has no body and carries the
     * registry-key header.
     */
    public void getFormItems(String segmentId, final FormCallback callback) {

        // segmentId is appended to the path without encoding, so it must already be URL-safe.
        String url = "https://api.wallet.example/microservice/federation/segments/" + segmentId + "/fields";
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log(response.toString());
                        try {
                            FormItemsResponse formItemsResponse = new Gson().fromJson(response.toString(), FormItemsResponse.class);
                            if (formItemsResponse.getMeta().getSuccess())
                                callback.onResult(true, formItemsResponse.getData(), "");
                            else
                                callback.onResult(false, null, formItemsResponse.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getFormItems");

                        try {
                            FormItemsResponse formItemsResponse = new Gson().fromJson(new String(error.networkResponse.data), FormItemsResponse.class);
                            if (formItemsResponse.getMeta().getSuccess())
                                callback.onResult(true, formItemsResponse.getData(), "");
                            else
                                callback.onResult(false, null, formItemsResponse.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Posts the payment confirmation. refId travels as "signature" and resCode as "hash".
     */
    public void confirmPayment(String refId, String resCode, final PaymentConfirmCallback callback) {
        JSONObject JsonBody = new JSONObject();
        // Neither JSONException can occur here, because the keys are literals and the values are
        // strings. A null refId or resCode just leaves that key out of the body.
        try {
            JsonBody.put("signature", refId);
            JsonBody.put("hash", resCode);
        } catch (JSONException ignored) {
        }
        DebugLog.log(JsonBody.toString());
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/sale/wallet-payment/confirm",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("irt res : " + response.toString());
                        try {
                            RefundFinalRequest formFinalRequest = new Gson().fromJson(response.toString(), RefundFinalRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "payWithIRT");

                        try {
                            RefundFinalRequest formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), RefundFinalRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        // Volley never resends a confirmation that fails in transit. A server_error result from a
        // timeout therefore does not show that the server left the payment unprocessed.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Queries the person record by national code, birth date and postal code, sending no
     * registry-key header.
     */
    public void getPersonInquiry(final InquiryCallback callback, String nationalCode, String birthDate, String postalCode) {
        // The three values are concatenated into the query string without encoding. They must not
        // contain '&', '=', '#', spaces or other characters that need escaping.
        String url = "https://api.wallet.example/microservice/coop/person?national_code=" + nationalCode + "&birth_date=" + birthDate + "&postal_code=" + postalCode;
        Request<JSONObject> inquiryRequest = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            InquiryRequest inquiryRequest = new Gson().fromJson(response.toString(), InquiryRequest.class);
                            if (inquiryRequest.getMeta().getSuccess())
                                callback.onResult(true, inquiryRequest.getData(), "");
                            else
                                callback.onResult(false, null, inquiryRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getInquiry");

                        try {
                            InquiryRequest inquiryRequest = new Gson().fromJson(new String(error.networkResponse.data), InquiryRequest.class);
                            if (inquiryRequest.getMeta().getSuccess())
                                callback.onResult(false, inquiryRequest.getData(), "");
                            else
                                callback.onResult(false, null, inquiryRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        inquiryRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(inquiryRequest);
    }

    /**
     * Posts a body built by the caller unchanged. The callback gets the SmartTrackingCodesRequest
     * data on success.
     */
    public void postTrackingCodes(JSONObject jsonBody, final TrackingCodesCallback callback) {
        Request<JSONObject> trackingCodeRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/skyc",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SmartTrackingCodesRequest formFinalRequest = new Gson().fromJson(response.toString(), SmartTrackingCodesRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "postDataForAuth");
                        try {
                            SmartTrackingCodesRequest formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), SmartTrackingCodesRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        trackingCodeRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(trackingCodeRequest);
    }

    /**
     * Posts the caller's body and reports only the memo_hash from the response data, not the whole
     * object.
     */
    public void postMerchantMemo(JSONObject jsonBody, final MerchantMemoCallback callback) {
        Request<JSONObject> trackingCodeRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/skyc/receptor",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.log("body response : " + response.toString());
                            GetMemoForMerchantResponse formFinalRequest = new Gson().fromJson(response.toString(), GetMemoForMerchantResponse.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.callback(true, formFinalRequest.getData().getMemo_hash(), "");
                            else
                                callback.callback(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "1" + e.getMessage());
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "postDataForMerchant");

                        try {
                            GetMemoForMerchantResponse formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), GetMemoForMerchantResponse.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.callback(true, formFinalRequest.getData().getMemo_hash(), "");
                            else
                                callback.callback(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };


        trackingCodeRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(trackingCodeRequest);
    }


    /**
     * Looks up KYC federation data for this device's public key, using the network-dependent
     * token.
     */
    public void getKycInformation(final FederationCallback2 callback) {
        // Keeps the callback on the instance, and each call overwrites the previous one. The
        // listeners below use the parameter, not this field.
        kycInformationRequest = callback;
        // The public key passes through the application's encoder, and the result is appended to q
        // as-is.
        String url = "https://api.wallet.example/api/wallet/v4.1.0/federation?type=kyc&q=" + WalletApplication.wallet.encode(AppUtils.getPublicKey());
        Request<JSONObject> infoRequest = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            GetFederationRequest jsonfedRequestByKeyBody = new Gson().fromJson(response.toString(), GetFederationRequest.class);
                            if (jsonfedRequestByKeyBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestByKeyBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestByKeyBody.getMessage()));
                        } catch (Exception e) {

                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getKYCInformation");
                try {

                    String body = new String(error.networkResponse.data);
                    GetFederationRequest jsonfedRequestByKeyBody = new Gson().fromJson(body, GetFederationRequest.class);
                    if (jsonfedRequestByKeyBody.getMeta().getSuccess())
                        callback.onResult(jsonfedRequestByKeyBody.getData(), true, "");
                    else
                        callback.onResult(null, false, getLocalizedMessage(jsonfedRequestByKeyBody.getMessage()));
                } catch (Exception e) {
                    callback.onResult(null, false, context.getString(R.string.server_error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        infoRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(infoRequest);
    }

    /**
     * Sends the filled form segments with PUT.
     */
    public void putFormSegments(JSONObject JsonBody, final FormSegmentsCallback callback) {
        Request<JSONObject> putRequest = new JsonObjectRequest(
                Request.Method.PUT, "https://api.wallet.example/microservice/federation/segments",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("MyError", "response  : " + response.toString());
                        try {
                            PutFormResponse jsonFormPutBody = new Gson().fromJson(response.toString(), PutFormResponse.class);
                            if (jsonFormPutBody.getMeta().getSuccess())
                                callback.onResult(true, jsonFormPutBody.getData(), "");
                            else
                                callback.onResult(false, false, jsonFormPutBody.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "1 : " + e.getMessage());
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "putForm");
                        try {
                            PutFormResponse jsonFormPutBody = new Gson().fromJson(new String(error.networkResponse.data), PutFormResponse.class);
                            if (jsonFormPutBody.getMeta().getSuccess())
                                callback.onResult(true, jsonFormPutBody.getData(), "");
                            else
                                callback.onResult(false, false, jsonFormPutBody.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "2 : " + e.getMessage());
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };


        putRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(putRequest);
    }

    /**
     * Requests a key for a custom segment by name. A null segName leaves "name" out of the body,
     * as JSONObject.put drops null values.
     */
    public void getCustomSegmentKey(String segName, final SegmentCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("name", segName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> keyforCustomSegRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/federation/custom-segment",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("getKeyForCustomSegment : " + response.toString());
                        try {
                            KeyForCustomSegRequest model = new Gson().fromJson(response.toString(), KeyForCustomSegRequest.class);
                            if (model.getMeta().getSuccess())
                                callback.onSegmentResult(true, model.getData(), "");
                            else
                                callback.onSegmentResult(false, null, model.getMessage());
                        } catch (Exception e) {
                            callback.onSegmentResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getKeyForCustomSegment");
                        try {
                            KeyForCustomSegRequest model = new Gson().fromJson(new String(error.networkResponse.data), KeyForCustomSegRequest.class);
                            if (model.getMeta().getSuccess())
                                callback.onSegmentResult(true, model.getData(), "");
                            else
                                callback.onSegmentResult(false, null, model.getMessage());
                        } catch (Exception e) {
                            callback.onSegmentResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        keyforCustomSegRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(keyforCustomSegRequest);

    }

    /**
     * Registers the account with the federation service. Unlike the other methods, it sends
     * publickey2 as the Public header.
     */
    public void registerAccount(JSONObject JsonBody, String publickey2, final FederationInfo callback) {
        // getHeaders reads this field only when Volley sends the request. If registerAccount is
        // called again before the first request is dispatched, both requests carry the newer key.
        publicKey2 = publickey2;
        Request<JSONObject> fedRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/api/wallet/v4.1.0/federation",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            RegisterUserRequest jsonfedRequestBody = new Gson().fromJson(response.toString(), RegisterUserRequest.class);
                            if (jsonfedRequestBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestBody.getMessage()));
                        } catch (Exception e) {

                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "registerAccount");

                        try {

                            RegisterUserRequest jsonfedRequestBody = new Gson().fromJson(new String(error.networkResponse.data), RegisterUserRequest.class);
                            if (jsonfedRequestBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestBody.getMessage()));
                        } catch (Exception e) {
                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Public is the key passed into registerAccount, not AppUtils.getPublicKey(), and
                // this request sends no registry-key header.
                headers.put("Public", publicKey2);
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        fedRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(fedRequest);
    }
}
