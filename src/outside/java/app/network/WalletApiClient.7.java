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
import api.CustomSegmentCallback;
import callbacks.InviteCallback;
import interfaces.SignCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.Message;
import io.calrerex.messenger.models.RegisterSabteManResponse;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.addcustomsegment.AddCustomSegmentResponse;
import io.calrerex.messenger.models.crowdFundingRequest.CrowdFundingRequest;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendCallback;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendData;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendResponse;
import io.calrerex.messenger.models.market.CounterCallback;
import io.calrerex.messenger.models.market.MarketCounterResponse;
import io.calrerex.messenger.models.merchant.GetMerchantRequest;
import io.calrerex.messenger.models.registerUser.RegisterUserRequest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import crowdfunding.CrowdFundingCallback;
import callbacks.FederationInfo;
import callbacks.FieldsCallback;
import callbacks.MerchantInfoCallback;
import callbacks.MplTokenCallback;
import callbacks.PhoneLiveCallback;

/**
 * ApiService backed by Volley. Each method builds one JSON request, adds it to requestQueue and
 * reports through its callback. With a queue from Volley.newRequestQueue, the listeners run on the
 * main thread. requestQueue must be set before any method is called, or the add throws.
 */
public class WalletApiClient implements ApiService {

    private final Context context;

    private boolean debugEnabled = false;

    private RequestQueue requestQueue;

    private String accessToken;


    private final SharedPreferencesHandler preferences;

    private PhoneLiveCallback deviceRegisterCallback;

    private boolean commercialFlag = false;

    private FederationInfo assetListener;

    private String ibanNumber;

    private FieldsCallback versionCallback;

    private boolean active;

    private MplTokenCallback tokenCallback;

    public void requestCrowdFunding(CrowdFundingCallback callback) {
        int method;
        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/crowdfunding";

        method = Request.Method.GET;


        Request<JSONObject> jsonRequest = new JsonObjectRequest(method, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    DebugLog.log(response.toString());
                    CrowdFundingRequest result = new Gson().fromJson(response.toString(), CrowdFundingRequest.class);

                    // If the body has no meta, getMeta() returns null and this throws. The catch
                    // turns that into server_error, as it also does for a null message inside
                    // getLocalizedMessage.
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(result.getData(), true, "");
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {
                    DebugLog.log("E: " + e.getMessage());
                    callback.onResult(null, false, context.getString(R.string.server_error));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "senCrowdFundingRequest");

                try {
                    // networkResponse is null when no HTTP response arrived, for example with no
                    // connection or a timeout. This line then throws, and the catch reports
                    // server_error. The error body is parsed with the same model as a normal
                    // response, so a non-2xx body whose meta says success is still passed on as a
                    // success.
                    String _response = new String(error.networkResponse.data);
                    CrowdFundingRequest result = new Gson().fromJson(_response, CrowdFundingRequest.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(result.getData(), true, "");
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {
                    callback.onResult(null, false, context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Accept-Language", getLocale());
                params.put("Public", AppUtils.getPublicKey());
                // the token depends on which network is active
                if (AppUtils.isMainNet()) {
                    params.put("Authorization", preferences.loadTokenReal());
                } else {
                    params.put("Authorization", preferences.loadTokenTest());

                }
                // The version name gets a fixed prefix, so a version name of "3.2" is sent as
                // "android_v3.2".
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        // Zero retries means Volley sends each request once and never resends it after a timeout,
        // so a POST that reached the server is not repeated. Volley's HurlStack passes the timeout
        // of 0 to HttpURLConnection, where 0 means no time limit. Every method in this class uses
        // this same policy.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    public void getMarketCounter(String type, CounterCallback callback) {

        // type is appended without URL encoding, so it must already be a valid query value.
        String url = "https://esb.wallet-service.example/microservice/market/counter?network=" + type;
        Request<JSONObject> jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            MarketCounterResponse result = new Gson().fromJson(response.toString(), MarketCounterResponse.class);

                            if (result.getMeta().getSuccess()) {
                                callback.callback(true, result.getData(), "");
                            } else {
                                // The message is passed on as the model returns it, without going
                                // through getLocalizedMessage.
                                callback.callback(false, result.getData(), result.getMessage());
                            }
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        logRequestError(error, "getMarketCounter");

                        try {
                            String res = new String(error.networkResponse.data);
                            MarketCounterResponse result = new Gson().fromJson(res, MarketCounterResponse.class);

                            // An error response here is always reported as a failure with an empty
                            // message, even when its body parses. Only the data from the body is
                            // passed on, and it is null if parsing fails.
                            callback.callback(false, result.getData(), "");
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));

                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Posts pdfSign under "pdf_id", invoiceId under "user_id" and certificateId under "cert".
     */
    public void sendCertificateToSabteMan(String pdfSign, String invoiceId, String certificateId, SignCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        // org.json removes a key when its value is null, so a null argument leaves that field out
        // of the body rather than sending null.
        try {
            jsonRequest.put("pdf_id", pdfSign);
            jsonRequest.put("user_id", invoiceId);
            jsonRequest.put("cert", certificateId);

        } catch (JSONException e) {

        }

        String url = "https://esb.wallet-service.example/microservice/sabtman/Register";

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    DebugLog.log("sabteman :" + response.toString());

                    RegisterSabteManResponse result = new Gson().fromJson(response.toString(), RegisterSabteManResponse.class);

                    // Any response that parses is reported as success, because meta is not checked
                    // here.
                    callback.onResult(true, result, "");
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendCertificateToSabteMan");
                // The error body is not read, so every failure reaches the caller as server_error.
                callback.onResult(false, null, context.getString(R.string.server_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(postRequest);
    }

    public void getMerchantInfo(MerchantInfoCallback callback) {

        // The public key is placed in the query string exactly as returned, and is also sent in
        // the Public header.
        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/federation/merchant?public=" + AppUtils.getPublicKey();

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    GetMerchantRequest networkResponse = new Gson().fromJson(response.toString(), GetMerchantRequest.class);

                    if (networkResponse.getMeta().getSuccess()) {

                        callback.onResult(true, networkResponse.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));

                    }
                } catch (Exception e) {

                    callback.onResult(false, null, context.getString(R.string.server_error));

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                logRequestError(error, "getMerchantInfo");

                try {
                    String responseBody = new String(error.networkResponse.data);
                    GetMerchantRequest networkResponse = new Gson().fromJson(responseBody, GetMerchantRequest.class);

                    if (networkResponse.getMeta().getSuccess()) {
                        callback.onResult(true, networkResponse.getData(), "");
                    } else {
                        if (error.networkResponse.statusCode == 401) {
                            callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));

                        } else {
                            callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));
                        }
                    }

                } catch (Exception e) {

                    callback.onResult(false, null, context.getString(R.string.server_error));

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);


    }

    /**
     * Posts the bank code, the expiration date and the three limits taken from data.
     */
    public void sendDirectDebitInfo(DirectDebitSendCallback callback, DirectDebitSendData data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bank_code", data.getBankCode());
            obj.put("expiration_date", data.getExpirationDate());
            obj.put("max_daily_transaction_count", data.getMaxDailyTransactionCount());
            obj.put("max_monthly_transaction_count", data.getMaxMonthlyTransactionCount());
            obj.put("max_transaction_amount", data.getMaxTransactionAmount());
        } catch (JSONException e) {
            // If a put fails, the request still goes out carrying only the fields added before the
            // failure.
            e.printStackTrace();

        }

        Log.i("MyError", "obj : " + obj.toString());

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/direct-debit";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "resppppp : " + response.toString());

                try {

                    DirectDebitSendResponse result = new Gson().fromJson(response.toString(), DirectDebitSendResponse.class);

                    if (result.getMeta().getSuccess()) {
                        callback.direcDebitSendCallback(true, result.getData(), "");
                    } else {
                        callback.direcDebitSendCallback(false, null, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {

                    Log.i("MyError", "faileddddd1 : " + e.getMessage());
                    callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "sendDirectDebitInfo");

                try {

                    String res = new String(error.networkResponse.data);
                    DirectDebitSendResponse result = new Gson().fromJson(res, DirectDebitSendResponse.class);

                    if (result.getMeta().getSuccess()) {
                        callback.direcDebitSendCallback(true, result.getData(), "");
                    } else {
                        callback.direcDebitSendCallback(false, null, getLocalizedMessage(result.getMessage()));
                    }


                } catch (Exception e) {

                    Log.i("MyError", "faileddddd2 : " + e.getMessage());
                    callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }


    /**
     * Returns the "fa" or "en" string of response, chosen by the stored language. If the chosen
     * key is missing, the server_error text is returned instead.
     */
    public String getLocalizedText(JSONObject response) {
        try {
            if (preferences.isFa()) {
                return response.getString("fa");
            } else {
                return response.getString("en");
            }
        } catch (Exception e) {
            return context.getString(R.string.server_error);
        }

    }

    /**
     * Sends accountId under "nonce", phone under "invited" and the encoded public key under
     * "public".
     */
    public void sendInvitation(String accountId, String phone, InviteCallback callback) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("nonce", accountId);
            obj.put("invited", phone);
            obj.put("public", WalletApplication.wallet.encode(AppUtils.getPublicKey()));
        } catch (JSONException e) {

        }

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/invitation";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "results" value of exactly "added" counts as sent. A missing key
                    // throws and shows ErrorGettingInformation rather than server_error.
                    if (response.getString("results").equals("added")) {
                        callback.callback(true, context.getString(R.string.invitationHaseBeenSentSuccessful));
                    } else {
                        callback.callback(false, context.getString(R.string.server_error));
                    }

                } catch (Exception e) {
                    callback.callback(false, context.getString(R.string.ErrorGettingInformation));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendInvitation");


                try {
                    // If networkResponse is null this throws, and the outer catch reports
                    // server_error.
                    int statusCode = error.networkResponse.statusCode;

                    switch (statusCode) {
                        case 400:

                            try {
                                String errorResponse = new String(error.networkResponse.data);
                                JSONObject response = new JSONObject(errorResponse);

                                // "duplicate", "quota" and "own" all lead to the same
                                // already-invited message.
                                if (response.getString("results").equals("duplicate") || response.getString("results").equals("quota") || response.getString("results").equals("own")) {
                                    callback.callback(false, context.getString(R.string.thisRecipientHasBeenInvitedAlready));
                                } else if (response.getString("results").equals("disabled")) {
                                    callback.callback(false, context.getString(R.string.invitationSystemIsDisabledNow));
                                } else {
                                    callback.callback(false, context.getString(R.string.server_error));
                                }
                            } catch (Exception e) {
                                callback.callback(false, context.getString(R.string.server_error));

                            }
                            break;
                        case 401:
                            callback.callback(false, context.getString(R.string.server_error));

                            break;
                        case 500:
                            callback.callback(false, context.getString(R.string.server_error));
                            break;
                    }
                } catch (Exception e) {
                    callback.callback(false, context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());

                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * obj is posted exactly as given. On failure the callback receives false for the data, along
     * with the server's message without localization.
     */
    public void addCustomSegment(JSONObject obj, CustomSegmentCallback callback) {

        String url = "https://esb.wallet-service.example/microservice/federation/custom-segment/fields";
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    AddCustomSegmentResponse result = new Gson().fromJson(response.toString(), AddCustomSegmentResponse.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(true, result.getData(), "");
                    } else {
                        callback.onResult(false, false, result.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "addCustomSegment");

                try {
                    String _response = new String(error.networkResponse.data);
                    AddCustomSegmentResponse result = new Gson().fromJson(_response, AddCustomSegmentResponse.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(true, result.getData(), "");
                    } else {
                        callback.onResult(false, false, result.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * There is no null check here. A null message throws, and every caller in this class makes
     * this call inside a try that turns the exception into server_error.
     */
    public String getLocalizedMessage(Message message) {
        if (preferences.isFa()) {
            return message.getFa();
        } else {
            return message.getEn();
        }
    }

    public void sendFederationRequest(boolean commercial, String _public, String pin, FederationInfo listener) {

        JSONObject obj = new JSONObject();
        // These fields hold the flag and listener from the most recent call. The response itself
        // is delivered to the listener argument, not to the field.
        commercialFlag = commercial;
        assetListener = listener;

        try {


            // "type" is sent only for commercial requests. For other requests the key is absent
            // rather than set to a different value.
            if (commercial) {
                obj.put("type", "commercial");

            }
            obj.put("public", _public);
            // The pin argument is sent under "signature".
            obj.put("signature", pin);
        } catch (Exception e) {
            DebugLog.log("error : " + e.getMessage());
        }

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/federation";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    RegisterUserRequest result = new Gson().fromJson(response.toString(), RegisterUserRequest.class);
                    if (result.getMeta().getSuccess()) {
                        listener.onResult(result.getData(), true, "");
                    } else {

                        listener.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }
                } catch (Exception e) {

                    listener.onResult(null, false, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendKYCData");


                try {

                    String _response = new String(error.networkResponse.data);
                    RegisterUserRequest result = new Gson().fromJson(_response, RegisterUserRequest.class);

                    if (result.getMeta().getSuccess()) {
                        listener.onResult(result.getData(), true, "");
                    } else {

                        listener.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }
                } catch (Exception e) {

                    listener.onResult(null, false, context.getString(R.string.server_error));
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * The response body is ignored and errors are only logged, so the caller receives no result.
     * jsonToSend is appended without encoding and must already be valid in a query string.
     */
    public void requestBackupFile(String jsonToSend) {


        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/device/security/backup-file?mode=" + jsonToSend;
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "backupReport");

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }


}
