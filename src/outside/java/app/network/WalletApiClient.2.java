package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import api.ApiService;
import callbacks.ConfigsCallback;
import api.NotificationsCallback;
import api.ResponseCallback;
import hb.TokenInfoCallback;
import interfaces.TrackingCodesCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.models.GetChildrenRequest.ChildrenRequest;
import io.calrerex.messenger.models.GetChildrenRequest.GetChildrenCallback;
import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineRequest;
import io.calrerex.messenger.models.GetTokenForMpl.GetTokenMplRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.candles.CandleCallback;
import io.calrerex.messenger.models.candles.CandleResponse;
import io.calrerex.messenger.models.categoryCode.BusinessCategoryCodeModel;
import io.calrerex.messenger.models.configsrequest.ConfigsResponse;
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoRequest;
import io.calrerex.messenger.models.trackingCode.SmartTrackingCodesRequest;
import java.util.HashMap;
import java.util.Map;
import callbacks.BusinessCategoryCallback;
import callbacks.MplTokenCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiService on Volley. Each public method queues one request and reports through its
 * callback instead of returning a value. Every request carries the Public id, Accept-Language,
 * Authorization and platform-version headers.
 */
public class WalletApiClient implements ApiService {

    private static WalletApiClient instance;
    private final Context context;
    private final SharedPreferencesHandler preferences;
    private RequestQueue requestQueue;
    private boolean active;
    private boolean commercialFlag = false;
    private JSONObject requestBody;
    private String baseUrl;
    private ResponseCallback listener2;
    private String accessToken;
    /**
     * Only getTokenForMpl writes these fields, and each call overwrites them, so they hold only
     * the most recent call's arguments.
     */
    private String amount, baseAsset, quoteAsset, ibanNumber, code, countryCode;
    private MplTokenCallback tokenCallback;

    /**
     * Fetches the business category directory. Unlike the other methods, this one reads no
     * meta.success flag: whatever Gson can map is reported as success.
     */
    public void getBusinessCategoryCodes(BusinessCategoryCallback callback) {

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.GET, "https://esb-proxy.wallet.example/directories/business-category-code", null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                try {

                    Gson gson = new Gson();
                    BusinessCategoryCodeModel data = gson.fromJson(response.toString(), BusinessCategoryCodeModel.class);
                    // Any exception thrown inside this try is caught below, including one thrown
                    // by the callback itself. In that case the callback runs a second time with
                    // the server error.
                    callback.onResult(true, data, null);
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged before its body is read, so it is recorded even when the
                // body cannot be parsed.
                logRequestError(error, "businessCategoryCode");

                try {

                    // networkResponse is null when no HTTP response arrived (timeout, no
                    // connection). The NullPointerException lands in the catch, so those cases
                    // surface as the generic server error.
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    BusinessCategoryCodeModel dat = gson.fromJson(data, BusinessCategoryCodeModel.class);
                    // Any error body that parses as the model is passed on as a success.
                    callback.onResult(true, dat, null);
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());

                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        // Zero retries means a failed request goes straight to the error listener and is never
        // re-sent. The 0 ms value is what Volley hands to the connection as its timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads one page of device notifications for the given type. The last callback argument tells
     * the caller whether another page exists.
     */
    public void getDeviceNotifications(int page, NotificationsCallback listener, String type) {

        // The page size is fixed at 10. The public id goes in both the query string and the Public
        // header.
        String url = "https://esb.wallet.example/api/wallet/v4.1.0/device/notifications?page=" + page + "&type=" + type + "&limit=10&public=" + AppUtils.getPublicId();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    GetTimeLineRequest data = gson.fromJson(response.toString(), GetTimeLineRequest.class);

                    // A page counts as "has more" only when pagination is on and links.next is
                    // non-empty. For example, has_pagination true with next "" reports false, the
                    // same as has_pagination false.
                    if (data.getMeta().getSuccess()) {
                        if (data.getMeta().getHas_pagination()) {
                            if (data.getMeta().getLinks().getNext() != null && data.getMeta().getLinks().getNext().length() > 0) {
                                listener.onResult(true, data.getData(), "", true);
                            } else {
                                listener.onResult(true, data.getData(), "", false);
                            }
                        } else {
                            listener.onResult(true, data.getData(), "", false);
                        }

                    } else {
                        // When the server rejects the request, its message is passed through
                        // getLocalizedMessage before reaching the caller. The data argument is
                        // null on every failure.
                        listener.onResult(false, null, getLocalizedMessage(data.getMessage()), false);

                    }
                } catch (Exception e) {
                    // Parse failures and a missing meta object both end here with the generic
                    // server error and "no more pages".
                    listener.onResult(false, null, context.getString(R.string.server_error), false);


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTimeLine");

                try {

                    // The error body is parsed with the same rules as a normal response. A body
                    // with meta.success true is therefore delivered as data even though Volley
                    // reported an error.
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    GetTimeLineRequest dat = gson.fromJson(data, GetTimeLineRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        if (dat.getMeta().getHas_pagination()) {
                            if (dat.getMeta().getLinks().getNext() != null && dat.getMeta().getLinks().getNext().length() > 0) {
                                listener.onResult(true, dat.getData(), "", true);
                            } else {
                                listener.onResult(true, dat.getData(), "", false);
                            }
                        } else {
                            listener.onResult(true, dat.getData(), "", false);
                        }

                    } else {
                        listener.onResult(false, null, getLocalizedMessage(dat.getMessage()), false);

                    }
                } catch (Exception e) {
                    listener.onResult(false, null, context.getString(R.string.server_error), false);


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                header.put("Authorization", preferences.loadTokenReal());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches market history for one asset code. The caller supplies the resolution and how many
     * points to return.
     */
    public void getCandles(String resolution, String code, int limit, CandleCallback listener) {

        // Values are joined into the query without encoding, so code and resolution are sent
        // exactly as passed.
        String urll = "https://esb.wallet.example/microservice/market/parameters-history?code=" + code + "&resolution=" + resolution + "&limit=" + limit;
        DebugLog.log("url :" + urll);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, urll, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    CandleResponse data = gson.fromJson(response.toString(), CandleResponse.class);
                    if (data.getMeta().getSuccess()) {

                        listener.callback(true, data.getData(), "");

                    } else {
                        listener.callback(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    listener.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getCandle");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    CandleResponse dat = gson.fromJson(data, CandleResponse.class);
                    if (dat.getMeta().getSuccess()) {
                        listener.callback(true, dat.getData(), "");
                    } else {
                        listener.callback(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    listener.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                // This request and getTrustlineInfo are the only ones that pick the token by
                // environment. All other requests always send loadTokenReal.
                if (AppUtils.isProduction())
                    header.put("Authorization", preferences.loadTokenReal());
                else
                    header.put("Authorization", preferences.loadTokenTest());

                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Requests a sale token. The fields are set before the request is sent, so they already hold
     * this call's values when the response arrives. baseAsset, quoteAsset and countryCode are
     * stored but not sent in the body.
     */
    public void getTokenForMpl(String amount, String baseAsset, String quoteAsset, String countryCode, String ibanNumber, MplTokenCallback listener, String code) {
        this.amount = amount;
        this.baseAsset = baseAsset;
        this.quoteAsset = quoteAsset;
        this.ibanNumber = ibanNumber;
        this.countryCode = countryCode;
        this.code = code;
        this.tokenCallback = listener;

        JSONObject jsonBody = new JSONObject();
        try {
            // A JSONException only aborts the remaining puts. The request is still sent with
            // whatever keys were added before it.
            jsonBody.put("code", code);
            jsonBody.put("amount", amount);
            // gateway is always sent as an empty string.
            jsonBody.put("gateway", "");
            // The issuer key is filled from the ibanNumber argument.
            jsonBody.put("issuer", ibanNumber);
            jsonBody.put("public", AppUtils.getPublicId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://esb.wallet.example/microservice/sale/get-token", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        DebugLog.logWithTag("getTokenForMPL", "token : " + response.toString());
                        try {
                            Gson gson = new Gson();
                            GetTokenMplRequest publicResponse = gson.fromJson(response.toString(), GetTokenMplRequest.class);
                            // unitPrice, price and amount are converted with toString(). If any of
                            // them is absent, the NullPointerException is caught and reported as
                            // the server error instead of success.
                            if (publicResponse.getMeta().getSuccess()) {
                                listener.onResult(publicResponse.getData().getContract(), publicResponse.getData().getToken(),
                                        true, "", "", publicResponse.getData().getUnitPrice().toString(), publicResponse.getData().getPrice().toString(),
                                        publicResponse.getData().getAmount().toString(), publicResponse.getData().getCode(), publicResponse.getData().getGateway(),
                                        publicResponse.getData().getRedirect(), publicResponse.getData().getDisclaimer(),
                                        publicResponse.getData().getDirectDebitStatus(), publicResponse.getData().getDisplay_direct_debit(), publicResponse.getData().getHash());
                            } else {
                                Log.i("MyError", "1");
                                // The failure shape is: contract, token and every value after the
                                // message are null, success is false, the fourth argument is "",
                                // and the fifth carries the message. This message is passed on
                                // without getLocalizedMessage.
                                listener.onResult(null, null, false, "", publicResponse.getMessage(), null, null, null, null, null, null, null, null, null, null);

                            }
                        } catch (Exception e) {
                            Log.i("MyError", "2 : " + e.getMessage());
                            listener.onResult(null, null, false, "", context.getString(R.string.server_error), null, null, null, null, null, null, null, null, null, null);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTokenForMPL");
                try {
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    GetTokenMplRequest dat = gson.fromJson(data, GetTokenMplRequest.class);

                    // A success flag in an error body yields the same full result as the normal
                    // response.
                    if (dat.getMeta().getSuccess()) {
                        listener.onResult(dat.getData().getContract(), dat.getData().getToken(),
                                true, "", "", dat.getData().getUnitPrice().toString(), dat.getData().getPrice().toString(),
                                dat.getData().getAmount().toString(), dat.getData().getCode(), dat.getData().getGateway(),
                                dat.getData().getRedirect(), dat.getData().getDisclaimer(),
                                dat.getData().getDirectDebitStatus(), dat.getData().getDisplay_direct_debit(), dat.getData().getHash());

                    } else {
                        Log.i("MyError", "3");
                        // Unlike the other failure calls, this one passes "" instead of null in
                        // the twelfth (disclaimer) position.
                        listener.onResult(null, null, false, "", dat.getMessage(), null, null, null, null, null, null, "", null, null, null);

                    }
                } catch (Exception e) {
                    Log.i("MyError", "4");
                    DebugLog.log(e.getMessage());
                    listener.onResult(null, null, false, "", context.getString(R.string.server_error), null, null, null, null, null, null, null, null, null, null);


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return header;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the invitation data for this device. The result is reported as (success, data,
     * message), with data null on failure.
     */
    public void getChildren(GetChildrenCallback callback) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/device/invitation", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    ChildrenRequest data = gson.fromJson(response.toString(), ChildrenRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.callback(true, data.getData(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getChildren");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ChildrenRequest dat = gson.fromJson(data, ChildrenRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.callback(true, dat.getData(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches trustline info for one asset code. The code is appended to the query unencoded.
     */
    public void getTrustlineInfo(TokenInfoCallback callback, String code) {

        String url = "https://esb.wallet.example/api/wallet/v4.1.0/assets/trustline-info?code=" + code;
        // The response listener logs the raw response under the same tag, so both lines appear
        // together in the log.
        Log.i("sfheff", "1");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.i("sfheff", response.toString());
                    Gson gson = new Gson();
                    TokenInfoRequest data = gson.fromJson(response.toString(), TokenInfoRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.onResult(true, data.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    DebugLog.log("token info : " + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "tokensInfoRequest");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    TokenInfoRequest dat = gson.fromJson(data, TokenInfoRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.onResult(true, dat.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                if (AppUtils.isProduction())
                    header.put("Authorization", preferences.loadTokenReal());
                else
                    header.put("Authorization", preferences.loadTokenTest());

                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }


    /**
     * Loads device configs. The body identifies the platform, the user's name, phone, device name
     * and API level.
     */
    public void getConfigs(ConfigsCallback listener) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("platform", "android");
            // First name and family name are joined with one space into a single name value.
            jsonBody.put("name", preferences.loadFirstName() + " " + preferences.loadFamily());
            jsonBody.put("phone", preferences.loadPhoneNumber());
            jsonBody.put("device_name", AppUtils.getDeviceName());
            jsonBody.put("api", AppUtils.getApiLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/device/configs", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.log("4 " + response.toString());
                            Gson gson = new Gson();
                            ConfigsResponse publicResponse = gson.fromJson(response.toString(), ConfigsResponse.class);
                            if (publicResponse.getMeta().getSuccess()) {
                                listener.onResult(true, publicResponse.getData(), null);
                            } else {
                                listener.onResult(false, null, getLocalizedMessage(publicResponse.getMessage()));

                            }
                        } catch (Exception e) {
                            DebugLog.log("5");

                            listener.onResult(false, null, context.getString(R.string.server_error));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getConfigs");
                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ConfigsResponse dat = gson.fromJson(data, ConfigsResponse.class);

                    if (dat.getMeta().getSuccess()) {
                        listener.onResult(true, dat.getData(), null);
                    } else {
                        listener.onResult(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    listener.onResult(false, null, context.getString(R.string.server_error));


                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                header.put("Authorization", preferences.loadTokenReal());
                // Only getConfigs and getTrackingCodes send the registry-key header.
                header.put("registry-key", AppUtils.getRegistryKey(context));
                return header;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the tracking-code directory for the current public id.
     */
    public void getTrackingCodes(TrackingCodesCallback callback) {

        // The public id is a path segment here, not a query parameter, so the URL changes whenever
        // the id changes.
        String url = "https://esb.wallet.example/microservice/skyc/tracking-codes/" + AppUtils.getPublicId() + "/directory";
        DebugLog.log("urllll " + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "response track : " + response.toString());
                try {

                    Gson gson = new Gson();
                    SmartTrackingCodesRequest data = gson.fromJson(response.toString(), SmartTrackingCodesRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.onResult(true, data.getData(), "");
                    } else {
                        // The server message is passed on as is, without getLocalizedMessage.
                        callback.onResult(false, null, data.getMessage());

                    }
                } catch (Exception e) {
                    Log.i("MyError", "1" + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTrackingCodes");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    SmartTrackingCodesRequest dat = gson.fromJson(data, SmartTrackingCodesRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.onResult(true, dat.getData(), "");
                    } else {
                        callback.onResult(false, null, dat.getMessage());

                    }
                } catch (Exception e) {
                    Log.i("MyError", "2" + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("registry-key", AppUtils.getRegistryKey(context));
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }
}
