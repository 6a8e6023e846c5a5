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
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import interfaces.ApiService;
import callbacks.AuthenticatorsCallback;
import interfaces.KycStatusCallback;
import callbacks.LoginCallback;
import callbacks.SettingsInfo;
import interfaces.SkycMerchantInfoCallback;
import interfaces.SmartContractListCallback;
import interfaces.SpecificationCallback;
import listeners.SpinnerCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AccountUtils;
import io.calrerex.messenger.helpers.DebugLogger;
import io.calrerex.messenger.models.AssetDescriptionRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.SkycMerchant.GetSkycMerchantInfoRequest;
import io.calrerex.messenger.models.StateCodesModel;
import io.calrerex.messenger.models.authentication.GetAuthenticationRequest;
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksCallback;
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksModel;
import io.calrerex.messenger.models.getKycStatus.GetKycStatusResult;
import io.calrerex.messenger.models.nft.specification.SpecificationResponse;
import io.calrerex.messenger.models.smartcontractlist.SmartContractListResponse;
import io.calrerex.messenger.models.spinner_request.SpinnerResponse;
import io.calrerex.messenger.views.ErrorReporter;
import java.util.HashMap;
import java.util.Map;

import callbacks.AssetDescriptionCallback;
import callbacks.StateListCallback;
import callbacks.ConfirmMplCallback;
import callbacks.FederationInfo;
import callbacks.FieldsCallback;
import callbacks.FederationCallback2;
import callbacks.MplTokenCallback;
import callbacks.PhoneLiveCallback;
import api.ResponseCallback;
import callbacks.PublicKeyInfoCallBack;
import callbacks.FederationCallback;
import rb.KycEditCallback;

/**
 * Singleton client for the wallet back end. Each public method sends one Volley request and
 * reports the result through its callback as a success flag, a data object and a message string.
 * Except for the array endpoints, responses use an envelope whose meta.success decides the flag.
 */
public class WalletApiClient implements ApiService {

    private RequestQueue requestQueue;
    private final SharedPreferencesHandler preferences;
    private String baseAsset;
    private String quoteAsset;
    private ResponseCallback listener2;
    private PublicKeyInfoCallBack callback;
    private JSONObject requestBody;
    private FieldsCallback versionCallback;
    private String publicKey;
    private final Context context;
    private boolean debugEnabled = false;
    private static WalletApiClient instance;
    private boolean active;
    private String accessToken;
    private FederationInfo assetListener;
    private String code;
    private String gateway;
    private FederationCallback balanceListener;
    private ErrorReporter progressView;
    private String amount;
    private String stellarId;
    private String publicKey2;
    private String authTag;
    private KycEditCallback certificateCallback;
    private LoginCallback merchantCallback;
    private boolean commercialFlag = false;
    private SettingsInfo dataHandler;
    private FederationCallback2 kycInformationRequest;
    private PhoneLiveCallback deviceRegisterCallback;
    private ConfirmMplCallback listener;
    private String getBusinessCategoryCodes;
    private String countryCode;
    private String userName;
    private MplTokenCallback tokenCallback;
    private String ibanNumber;

    private WalletApiClient(Context context) {
        this.context = context;
        // The queue is built on the application context, so it is not bound to the lifetime of the
        // activity that first asked for the client.
        requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        preferences = new SharedPreferencesHandler(context);
        progressView = new ErrorReporter(context, this);
    }

    /**
     * The context from the first call is the one kept for getString and the registry key. Contexts
     * passed on later calls are ignored once an instance exists.
     */
    public static WalletApiClient getInstance(Context context) {
        return instance = (instance == null) ? (new WalletApiClient(context)) :
                instance;
    }

    public void getAssetDescription(final String assetCode, final String assetIssuer, final AssetDescriptionCallback callback) {

        // Code and issuer are appended without URL encoding, so they must already be URL-safe. An
        // '&', '#' or space in either would split or cut the query string.
        String url = "https://esb.walletapi.example/microservice/asset/description?code=" + assetCode + "&issuer=" + assetIssuer;

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any failure while reading the envelope, such as malformed JSON or a
                        // missing meta object, is caught here and reported as the generic
                        // server_error string.
                        try {
                            AssetDescriptionRequest assetDescriptionRequest = new Gson().fromJson(response.toString(), AssetDescriptionRequest.class);

                            if (assetDescriptionRequest.getMeta().getSuccess()) {
                                callback.callback(true, assetDescriptionRequest.getData(), "");
                            } else {
                                callback.callback(false, null, assetDescriptionRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getAssetDescription");

                        // The error body carries the same envelope as a normal response
                        try {
                            // A failure with no HTTP response, such as no connection or a timeout,
                            // leaves networkResponse null. The dereference then throws, and the
                            // catch below reports server_error.
                            String response = new String(error.networkResponse.data);
                            AssetDescriptionRequest assetDescriptionRequest = new Gson().fromJson(response, AssetDescriptionRequest.class);

                            if (assetDescriptionRequest.getMeta().getSuccess()) {
                                callback.callback(false, assetDescriptionRequest.getData(), "");
                            } else {
                                callback.callback(false, null, assetDescriptionRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            // Volley calls getHeaders when the request is actually performed, not when it is
            // enqueued. The Authorization value is therefore whatever token is stored at send
            // time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        // A zero initial timeout and zero retries mean each request is sent exactly once, and any
        // failure goes straight to the error listener. The zero timeout is passed to the HTTP
        // stack, and HttpURLConnection treats a zero timeout as waiting indefinitely.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, so callbacks may touch views directly
        // but must not block.
        requestQueue.add(request);
    }

    /**
     * Looks up merchant info for the account given by id, which is sent as the public query
     * parameter without encoding. Both the success and error paths read the same envelope.
     */
    public void getSkycMerchantInfo(final SkycMerchantInfoCallback callback, String id) {

        String url = "https://esb.walletapi.example/microservice/federation/merchant-info?public=" + id;

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            GetSkycMerchantInfoRequest infoRequest = new Gson().fromJson(response.toString(), GetSkycMerchantInfoRequest.class);

                            if (infoRequest.getMeta().getSuccess()) {
                                callback.callback(true, infoRequest.getData(), "");
                            } else {
                                callback.callback(false, null, infoRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getSkycMerchantInfo");
                        try {
                            String response = new String(error.networkResponse.data);
                            GetSkycMerchantInfoRequest infoRequest = new Gson().fromJson(response, GetSkycMerchantInfoRequest.class);

                            if (infoRequest.getMeta().getSuccess()) {
                                callback.callback(true, infoRequest.getData(), "");
                            } else {
                                callback.callback(false, null, infoRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // Unlike getAssetDescription, this endpoint also receives the registry key derived
                // from the stored context.
                headers.put("registry-key", AccountUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Both publicKey and segment_id go into the query string unencoded. A null argument is sent as
     * the literal text "null".
     */
    public void getAuthenticatorNameByPublic(final AuthenticatorsCallback callback, String publicKey,
                                             String segment_id) {

        String url = "https://esb.walletapi.example/microservice/skyc/authenticators?public=" + publicKey + "&segment_id=" + segment_id;

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // This logs the whole response body before parsing, so a logging
                            // failure here is also caught and turned into server_error.
                            DebugLogger.log(response.toString());
                            GetAuthenticationRequest authenticationRequest = new Gson().fromJson(response.toString(),
                                    GetAuthenticationRequest.class);

                            // On success the whole parsed envelope is handed to the callback, not
                            // only its data part.
                            if (authenticationRequest.getMeta().getSuccess()) {
                                callback.callback(true, authenticationRequest, "");
                            } else {
                                callback.callback(false, null, authenticationRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getAuthenticatorNameByPublic");
                        try {
                            String response = new String(error.networkResponse.data);
                            GetAuthenticationRequest authenticationRequest = new Gson().fromJson(response,
                                    GetAuthenticationRequest.class);

                            if (authenticationRequest.getMeta().getSuccess()) {
                                callback.callback(true, authenticationRequest, "");
                            } else {
                                callback.callback(false, null, authenticationRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AccountUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Fetches the contract list. The request takes no parameters, so the result depends only on
     * the headers sent.
     */
    public void getSmartContractList(final SmartContractListCallback callback) {

        String url = "https://esb.walletapi.example/microservice/contract";


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The full response is written to the system log under the tag "MyError"
                        // on every success.
                        Log.i("MyError", "smart : " + response.toString());

                        try {

                            SmartContractListResponse infoRequest = new Gson().fromJson(response.toString(),
                                    SmartContractListResponse.class);

                            if (infoRequest.getMeta().getSuccess()) {
                                callback.callback(true, infoRequest.getData(), "");
                            } else {
                                callback.callback(false, null, infoRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getSmartContractList");
                        try {
                            String response = new String(error.networkResponse.data);
                            SmartContractListResponse infoRequest = new Gson().fromJson(response,
                                    SmartContractListResponse.class);

                            if (infoRequest.getMeta().getSuccess()) {
                                callback.callback(true, infoRequest.getData(), "");
                            } else {
                                callback.callback(false, null, infoRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AccountUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Same envelope and callback shape as getAuthenticatorNameByPublic, but filtered only by
     * segment. segmentId is appended unencoded.
     */
    public void getAuthenticators(String segmentId, final AuthenticatorsCallback callback) {

        String url = "https://esb.walletapi.example/microservice/skyc/authenticators?segment_id=" + segmentId;

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The url local is read inside the listener, which compiles because it
                            // is never reassigned after construction.
                            DebugLogger.log("sss " + url);
                            DebugLogger.log("sss " + response.toString());

                            GetAuthenticationRequest getAuthenticationRequest = new Gson().fromJson(response.toString(),
                                    GetAuthenticationRequest.class);

                            if (getAuthenticationRequest.getMeta().getSuccess()) {
                                callback.callback(true, getAuthenticationRequest, "");
                            } else {
                                callback.callback(false, null, getAuthenticationRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getAuthenticators");
                        try {
                            String response = new String(error.networkResponse.data);
                            GetAuthenticationRequest getAuthenticationRequest = new Gson().fromJson(response,
                                    GetAuthenticationRequest.class);

                            if (getAuthenticationRequest.getMeta().getSuccess()) {
                                callback.callback(false, getAuthenticationRequest, "");
                            } else {
                                callback.callback(false, null, getAuthenticationRequest.getMessage());
                            }

                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AccountUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


    /**
     * bitaNFTId becomes a path segment. A '/' or '?' inside it would change the path that is
     * requested.
     */
    public void getSpecification(String bitaNFTId, final SpecificationCallback callback) {

        String url = "https://esb.walletapi.example/microservice/bita/property/" + bitaNFTId + "/specification";

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SpecificationResponse specificationResponse = new Gson().fromJson(response.toString(), SpecificationResponse.class);

                            if (specificationResponse.getMeta().getSuccess()) {
                                callback.callback(true, specificationResponse.getData(), "");
                            } else {
                                // On a failed envelope the data part is still passed along with
                                // the server message, so callers may receive non-null data
                                // together with false.
                                callback.callback(false, specificationResponse.getData(), specificationResponse.getMessage());
                            }

                        } catch (Exception e) {
                            DebugLogger.log(e.getMessage());
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getSpecification");
                        try {
                            String json = new String(error.networkResponse.data);
                            SpecificationResponse specificationResponse = new Gson().fromJson(json, SpecificationResponse.class);
                            callback.callback(false, specificationResponse.getData(), "");
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            // This endpoint gets neither Authorization nor registry-key. Only the public key,
            // locale and version identify the caller.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The endpoint returns a top-level JSON array, hence JsonArrayRequest. DirectDebitBanksModel
     * has to be a type Gson can fill from an array.
     */
    public void getBanksForDirectDebit(final DirectDebitBanksCallback banksCallback) {
        final String url = "https://esb.walletapi.example/directories/faraboom-banks";
        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                try {
                    DirectDebitBanksModel directDebitBanksModel = new Gson().fromJson(response.toString(), DirectDebitBanksModel.class);

                    // There is no envelope on this endpoint, so any array Gson can read counts as
                    // success.
                    banksCallback.banksCallback(true, directDebitBanksModel, "");

                } catch (Exception e) {
                    banksCallback.banksCallback(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getBanksForDirectDebit");
                try {
                    // Same fallback as the object endpoints: no response body leads to a
                    // NullPointerException, which is caught and reported as server_error.
                    String response = new String(error.networkResponse.data);
                    DirectDebitBanksModel directDebitBanksModel = new Gson().fromJson(response, DirectDebitBanksModel.class);
                    banksCallback.banksCallback(true, directDebitBanksModel, "");
                } catch (Exception e) {
                    banksCallback.banksCallback(false, null, context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AccountUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * tagName is used unencoded as the last path segment and selects which directory list is
     * returned.
     */
    public void getSpinnerData(String tagName, final SpinnerCallback callback) {

        String url = "https://esb.walletapi.example/microservice/directory/" + tagName;

        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            SpinnerResponse spinnerResponse = new Gson().fromJson(response.toString(), SpinnerResponse.class);
                            // Success passes null rather than "" as the message, so callers must
                            // not call methods on it without a null check.
                            callback.callback(true, spinnerResponse, null);
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getSpinnerData");
                        try {
                            String response = new String(error.networkResponse.data);
                            SpinnerResponse spinnerResponse = new Gson().fromJson(response, SpinnerResponse.class);
                            callback.callback(true, spinnerResponse, null);
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Fetches the account's basic KYC info. The public address is derived from the stored public
     * key, once for the query string and once for the JSON body below.
     */
    public void getBasicInfo(final KycStatusCallback callback) {

        String url = "https://esb.walletapi.example/api/wallet/v4.1.0/federation/basic-info?public=" + WalletApplication.wallet.getPublicAddress(AccountUtils.getPublicKey());

        // Sent as the body of the GET request
        JSONObject body = new JSONObject();

        try {
            // A JSONException here only prints the stack trace, and the request is still sent with
            // whatever keys were added before the failure.
            body.put("public", WalletApplication.wallet.getPublicAddress(AccountUtils.getPublicKey()));
            body.put("calrerex_id", WalletApplication.wallet.getWalletId(AccountUtils.getPublicKey()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, body,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The full response is logged under "MyError" before parsing.
                        Log.i("MyError", response.toString());

                        try {

                            GetKycStatusResult getKycStatusRequest = new Gson().fromJson(response.toString(), GetKycStatusResult.class);


                            if (getKycStatusRequest.getMeta().getSuccess()) {
                                callback.onResult(true, getKycStatusRequest.getData(), "");
                            } else {
                                // The server message passes through getLocalizedMessage on this
                                // endpoint only. The other methods forward it as received.
                                callback.onResult(false, null, getLocalizedMessage(getKycStatusRequest.getMessage()));
                            }

                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getBasicInfo");
                        // The body is parsed only when the error carries a response with data,
                        // which avoids the NullPointerException path the other methods rely on.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String response = new String(error.networkResponse.data);
                                GetKycStatusResult getKycStatusRequest = new Gson().fromJson(response, GetKycStatusResult.class);
                                if (getKycStatusRequest.getMeta().getSuccess()) {
                                    callback.onResult(true, getKycStatusRequest.getData(), "");
                                } else {
                                    callback.onResult(false, null, getLocalizedMessage(getKycStatusRequest.getMessage()));
                                }

                            } catch (Exception e) {
                                callback.onResult(false, null, context.getString(R.string.server_error));
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * This endpoint is served from the esb-proxy host rather than esb, and it returns a bare JSON
     * array with no envelope.
     */
    public void getProvinceCodes(final StateListCallback callback) {
        String url = "https://esb-proxy.walletapi.example/directories/province-ir";


        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {

                            // Gson must be able to fill StateCodesModel from a top-level array.
                            // Any array it can read is reported as success with a null message.
                            StateCodesModel model = new Gson().fromJson(response.toString(), StateCodesModel.class);

                            callback.callback(true, model, null);
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The log tag passed here is "countryCode", so errors from this method
                        // appear under that name rather than the method name.
                        logRequestError(error, "countryCode");
                        try {
                            String response = new String(error.networkResponse.data);
                            StateCodesModel model = new Gson().fromJson(response, StateCodesModel.class);
                            callback.callback(true, model, null);
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers match getSpinnerData: Authorization is included but registry-key is
                // not.
                Map<String, String> headers = new HashMap();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AccountUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

}
