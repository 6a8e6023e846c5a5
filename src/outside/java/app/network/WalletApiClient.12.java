package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hb.ApiService;
import hb.ResponseListener;
import hb.SegmentsHashCallback;
import callbacks.ShaparakCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.models.OnlineContacts.CallbackOnlineContacts;
import io.calrerex.messenger.models.OnlineContacts.ContactOnlineResponse;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.federation.put.FederationPutRequest;
import io.calrerex.messenger.models.generatlinkrequest.GenerateLinkCallback;
import io.calrerex.messenger.models.generatlinkrequest.GenerateLinkRequest;
import io.calrerex.messenger.models.getSegmentsHash.GetSegmentsHashResponse;
import io.calrerex.messenger.models.sejam.GetSejamRequest;
import io.calrerex.messenger.models.shaparak.GetShaparakRequest;
import io.calrerex.messenger.views.ProgressView;
import java.util.HashMap;
import java.util.Map;

import org.calrerex.sdk.requests.ResponseHandler;
import org.calrerex.sdk.responses.AccountResponse;
import callbacks.AccountCallback;
import rb.FederationPutCallback;
import rb.KycEditCallback;
import callbacks.MplTokenCallback;
import rb.SejamCallback;
import callbacks.SegmentsListCallback;
import wb.SegmentsResponse;

/**
 * Client for the wallet endpoints on the ESB host. Each method sends one request and reports back
 * through its callback as (success flag, data, message), with R.string.server_error as the message
 * whenever a reply cannot be read.
 */
public class WalletApiClient implements ApiService {
    private String pendingQuery;
    private boolean pendingFlag;
    private String pendingCode;
    private ResponseListener responseListener;
    private JSONObject kycRequestBody;
    private String kycNonce;
    private KycEditCallback kycCallback;
    private String pendingPath;
    private String pendingMemo;
    private String pendingDate;
    private MplTokenCallback mplTokenCallback;
    private boolean retrying = false;
    private final Context context;
    private RequestQueue requestQueue;
    private final SharedPreferencesHandler preferences;
    private ProgressView progressView;

    /**
     * Looks up accounts by mobile number. The query goes into the URL unchanged, and type is
     * always mobile. On success the message is "" and the data is account ids plus the gift
     * destination; on failure both are null.
     */
    public void getOnlineContacts(String query, CallbackOnlineContacts callback) {
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/federation?q=" + query + "&type=mobile";
        Request<JSONObject> request = new JsonObjectRequest(0, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new GsonBuilder().create();

                try {
                    TypeToken<ContactOnlineResponse> dataPoint = new TypeToken<ContactOnlineResponse>() {
                    };
                    ContactOnlineResponse contactOnlineResponse = gson.fromJson(response.toString(), dataPoint.getType());

                    // A reply that parses but has meta success false is still a failure, carrying
                    // the server message through getLocalizedMessage.
                    if (contactOnlineResponse.getMeta().getSuccess()){
                        callback.onlineContactCallback(true,contactOnlineResponse.getData().getAccountIds(),contactOnlineResponse.getData().getGiftDestination(),"");
                    }else {
                        callback.onlineContactCallback(false,null,null,getLocalizedMessage(contactOnlineResponse.getMessage()));
                    }
                } catch (Exception e) {
                    // Any exception lands here and becomes server_error, for example a reply with
                    // no meta, where getMeta() returns null and the next call throws.
                    callback.onlineContactCallback(false,null,null,context.getString(R.string.server_error));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getOnlineContacts");

                // The error body is parsed with the same response model as a normal reply
                try {
                    // If error.networkResponse or its body cannot be read, the exception is caught below, so the
                    // caller still gets exactly the server_error fallback.
                    String s = new String(error.networkResponse.data);

                    Gson gson = new GsonBuilder().create();

                    TypeToken<ContactOnlineResponse> dataPoint = new TypeToken<ContactOnlineResponse>() {
                    };
                    ContactOnlineResponse contactOnlineResponse = gson.fromJson(s, dataPoint.getType());
                    // A success flag inside the error reply is honoured, so an error response can
                    // still reach the caller as success.
                    if (contactOnlineResponse.getMeta().getSuccess()){
                        callback.onlineContactCallback(true,contactOnlineResponse.getData().getAccountIds(),contactOnlineResponse.getData().getGiftDestination(),"");
                    }else {
                        callback.onlineContactCallback(false,null,null,getLocalizedMessage(contactOnlineResponse.getMessage()));
                    }

                } catch (Exception e) {
                    callback.onlineContactCallback(false,null,null,context.getString(R.string.server_error));

                }

            }
        }) {
            // Every call in this class builds a similar map. Content-Type, Public,
            // Accept-Language, Authorization and platform-version are always present, and
            // registry-key is added only for the segment calls.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                // The value is "android_v" followed by the app version string.
                params.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());
                params.put("Authorization", preferences.loadTokenReal());


                return params;
            }
        };

        // Zero retries, so each call sends its request once and never resends it.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * Sends the KYC edit as a PUT to the federation endpoint. The body is the caller's requestBody
     * after the fields below are applied, and the callback receives the reply data on success.
     */
    public void editKycData(JSONObject requestBody, String nonce, final KycEditCallback callback) {
        // Remember the request parameters
        kycRequestBody = requestBody;
        kycNonce = nonce;
        kycCallback = callback;

        // These three calls run on the caller's own requestBody before it is sent. A JSONException
        // from any of them is only printed, and the PUT still goes out.
        try {
            requestBody.put("registry_code", preferences.loadActivationCodeReal());
            requestBody.put("nonce", nonce);
            // The public field carries the encoded form of the public key, while the Public entry
            // in the map below carries it as is.
            requestBody.put("public", WalletApplication.wallet.encode(AppUtils.getPublicKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/federation";
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.PUT, apiUrl, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Gson gson = new GsonBuilder().create();

                    try {
                        TypeToken<FederationPutRequest> dataPoint = new TypeToken<FederationPutRequest>() {
                        };
                        FederationPutRequest federationPutRequest = gson.fromJson(response.toString(), dataPoint.getType());

                        if (federationPutRequest.getMeta().getSuccess()) {
                        callback.onResult(true, federationPutRequest.getData(), null);
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(federationPutRequest.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "editKYCData");

                try {
                    Gson gson = new GsonBuilder().create();
                    String s = new String(error.networkResponse.data);
                    TypeToken<FederationPutRequest> dataPoint = new TypeToken<FederationPutRequest>() {
                    };
                    FederationPutRequest federationPutRequest = gson.fromJson(s, dataPoint.getType());

                    // A success flag inside the error reply is reported as success with its data,
                    // the same as on the normal path.
                    if (federationPutRequest.getMeta().getSuccess()) {
                        callback.onResult(true, federationPutRequest.getData(), null);
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(federationPutRequest.getMessage()));
                    }
                } catch (Exception e2) {
                    try {
                        // Only for NetworkError errors is progressView also told, tagged "editKYCData".
                        // In every case the callback runs before that.
                        if (error instanceof NetworkError) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                            progressView.onRequestFailed("editKYCData");
                        } else {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    } catch (Exception e) {
                        callback.onResult(false, null, context.getString(R.string.server_error));
                    }

                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * Fetches from the ipfs microservice, with apiPath appended to the base URL as given. The
     * reply is a JSON array, which is handed to Gson as text.
     */
    public void getSegmentsHash(String apiPath, final SegmentsHashCallback callback) {
        String apiUrl = "https://esb.calrerex.ir/microservice/ipfs/" + apiPath;
        Request<JSONArray> request = new JsonArrayRequest(0, apiUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("MyError", "getSegmentsHash : " + response.toString());
                try {
                    GetSegmentsHashResponse getSegmentsHashResponse = new Gson().fromJson(response.toString(), GetSegmentsHashResponse.class);
                    callback.onResult(true, getSegmentsHashResponse, context.getString(R.string.server_error));
                } catch (Exception e) {
                    Log.i("MyError", "err1 : " + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getSegmentsHash");

                try {
                    String s = new String(error.networkResponse.data);
                    GetSegmentsHashResponse getSegmentsHashResponse = new Gson().fromJson(s, GetSegmentsHashResponse.class);
                    // There is no meta check here, so any error body that parses is delivered as
                    // success.
                    callback.onResult(true, getSegmentsHashResponse, context.getString(R.string.server_error));

                } catch (Exception e) {
                    Log.i("MyError", "err2 : " + e.getMessage());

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
                // registry-key is sent only by the two segment calls, getSegmentsHash and
                // getSegmentsList.
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Sends the refund details as a PUT. The account is named by the encoded public key in the
     * query string, and the raw key goes in the Public entry.
     */
    public void editRefundInformation(JSONObject requestBody, final FederationPutCallback callback) {
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/federation/refund?public="+ WalletApplication.Companion.getWallet().encode(AppUtils.getPublicKey());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.PUT, apiUrl, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "edit refund info : " + response.toString());

                Gson gson = new GsonBuilder().create();

                try {
                    TypeToken<FederationPutRequest> dataPoint = new TypeToken<FederationPutRequest>() {
                    };
                    FederationPutRequest federationPutRequest = gson.fromJson(response.toString(), dataPoint.getType());

                    if (federationPutRequest.getMeta().getSuccess()) {
                        callback.onResult(true, federationPutRequest.getData(), null);
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(federationPutRequest.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "editRefundInformation");

                try {
                    Gson gson = new GsonBuilder().create();
                    String s = new String(error.networkResponse.data);
                    TypeToken<FederationPutRequest> dataPoint = new TypeToken<FederationPutRequest>() {
                    };
                    FederationPutRequest federationPutRequest = gson.fromJson(s, dataPoint.getType());

                    if (federationPutRequest.getMeta().getSuccess()) {
                        callback.onResult(true, federationPutRequest.getData(), null);
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(federationPutRequest.getMessage()));
                    }
                } catch (Exception e2) {
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // Unlike most calls here, the token follows the network: the real token on main
                // net, the test token otherwise. The URL stays the same either way.
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Fetches a federation section by id, with the id appended to the path as given.
     */
    public void getSegmentsList(String sectionsId, final SegmentsListCallback callback) {
        String apiUrl = "https://esb.calrerex.ir/microservice/federation/sections/" + sectionsId;
        Request<JSONObject> request = new JsonObjectRequest(0, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("MyError", "segments : " + response.toString());
                    Gson gson = new GsonBuilder().create();
                    Log.i("MyError", "segments : 1");
                    SegmentsResponse response2 = gson.fromJson(response.toString(), SegmentsResponse.class);
                    Log.i("MyError", "segments : 2");

                    // Nothing checks meta here: any body that Gson can parse is delivered as
                    // success with "" as the message, on both the normal and the error path.
                    callback.onResult(true, response2.getData(), "");
                    Log.i("MyError", "segments : 3");
                } catch (Exception e) {
                    Log.i("MyError", "segments : 4 " + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getSegmentsList");

                try {
                    Gson gson = new Gson();
                    String s = new String(error.networkResponse.data);
                    SegmentsResponse segmentsResponse = gson.fromJson(s, SegmentsResponse.class);
                    callback.onResult(true, segmentsResponse.getData(), "");
                } catch (Exception e) {
                    Log.i("MyError", "error2 : " + e.getMessage());

                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();


                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));

                headers.put("Authorization", preferences.loadTokenReal());


                headers.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());


                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Asks for an invitation link with the memo in a POST body and returns only the link string on
     * success.
     */
    public void generateInvitationLink(String memo, final GenerateLinkCallback callback) {
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/device/invitation";
        JSONObject requestParams = new JSONObject();
        try {
            // A JSONException here is only printed, and the POST still goes out with requestParams
            // as it stands.
            requestParams.put("memo", memo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, apiUrl, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    GenerateLinkRequest generateLinkRequest = new Gson().fromJson(response.toString(), GenerateLinkRequest.class);
                    if (generateLinkRequest.getMeta().getSuccess()) {
                        callback.callback(true, generateLinkRequest.getData().getInvitationLink(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(generateLinkRequest.getMessage()));
                    }

                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "generateInvitationLink");

                try {
                    String s = new String(error.networkResponse.data);
                    GenerateLinkRequest generateLinkRequest = new Gson().fromJson(s, GenerateLinkRequest.class);
                    if (generateLinkRequest.getMeta().getSuccess()) {
                        callback.callback(true, generateLinkRequest.getData().getInvitationLink(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(generateLinkRequest.getMessage()));
                    }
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
                params.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Reads the sejam record for this wallet. The query string carries the raw public key, not the
     * encoded form that the refund and shaparak calls use.
     */
    public void getSejamInformation(SejamCallback callback) {
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/federation/sejam?public="+AppUtils.getPublicKey();
        Request<JSONObject> request = new JsonObjectRequest(0, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GetSejamRequest getSejamRequest = new Gson().fromJson(response.toString(), GetSejamRequest.class);
                    if (getSejamRequest.getMeta().getSuccess()) {
                        callback.onResult(true, getSejamRequest.getData(), "");
                    } else {
                        callback.onResult(true, null, getLocalizedMessage(getSejamRequest.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getSejamInformation");

                try {
                    String s = new String(error.networkResponse.data);
                    GetSejamRequest getSejamRequest = new Gson().fromJson(s, GetSejamRequest.class);
                    if (getSejamRequest.getMeta().getSuccess()) {
                        callback.onResult(true, getSejamRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(getSejamRequest.getMessage()));

                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }

            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // The token follows the network here too, as it does in editRefundInformation.
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * Account lookup uses OkHttp on an AsyncTask instead of the Volley queue, so the result is
     * reported from onPostExecute.
     */
    public void getAccountInfo(String accountId, AccountCallback callback) {
        new AccountTask(accountId, callback).execute();
    }

    /**
     * Loads one page of shaparak effects with a fixed page size of 10. Each call is one page, and
     * the caller advances page itself.
     */
    public void getShaparakList(String accountId, ShaparakCallback callback, int page, String lang, String date) {
        // For example, page=2, lang="en" gives ".../effects?page=2&limit=10&lang=en&date="
        // followed by date. None of the values are encoded.
        String apiUrl = "https://esb.calrerex.ir/api/wallet/v4.1.0/shaparak/" + WalletApplication.wallet.encode(AppUtils.getPublicKey()) +"/effects?page="+page+"&limit=10&lang="+lang+"&date="+date;
        Request<JSONObject> request = new JsonObjectRequest(0, apiUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GetShaparakRequest getShaparakRequest = new Gson().fromJson(response.toString(), GetShaparakRequest.class);
                    if (getShaparakRequest.getMeta().getSuccess()) {
                        // A non-empty "next" link means more pages can be loaded
                        if (getShaparakRequest.getMeta().getHas_pagination()) {
                            if (getShaparakRequest.getMeta().getLinks().getNext() != null && getShaparakRequest.getMeta().getLinks().getNext().length() > 0) {
                                // The last argument is the has-more flag. It is true only when
                                // has_pagination is set and the next link is non-null and
                                // non-empty; for example, next "" gives false.
                                callback.onResult(true, getShaparakRequest.getData(), "", true);
                            } else {
                                callback.onResult(true, getShaparakRequest.getData(), "", false);
                            }
                        } else {
                            callback.onResult(true, getShaparakRequest.getData(), "", false);
                        }

                    } else {
                        callback.onResult(false, null, getLocalizedMessage(getShaparakRequest.getMessage()), false);
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error), false);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getShaparakList");

                try {
                    String s = new String(error.networkResponse.data);
                    GetShaparakRequest getShaparakRequest = new Gson().fromJson(s, GetShaparakRequest.class);
                    if (getShaparakRequest.getMeta().getSuccess()) {
                        if (getShaparakRequest.getMeta().getHas_pagination()) {
                            if (getShaparakRequest.getMeta().getLinks().getNext() != null && getShaparakRequest.getMeta().getLinks().getNext().length() > 0) {
                                callback.onResult(true, getShaparakRequest.getData(), "", true);
                            } else {
                                callback.onResult(true, getShaparakRequest.getData(), "", false);
                            }
                        } else {
                            callback.onResult(false, null, getLocalizedMessage(getShaparakRequest.getMessage()), false);
                        }

                    } else {
                        callback.onResult(false, null, getLocalizedMessage(getShaparakRequest.getMessage()), false);

                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error), false);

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
                params.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Runs the blocking account request off the main thread and hands the result, plus the HTTP
     * status, to accountCallback.
     */
    class AccountTask extends AsyncTask<Void, Void, AccountResponse> {

        /**
         * This stays 0 when the call throws before a response arrives, so the callback can tell
         * "no response" apart from a real HTTP status.
         */
        private int statusCode = 0;
        private String accountId;
        private AccountCallback accountCallback;

        AccountTask(String accountId, AccountCallback accountCallback) {
            this.accountId = accountId;
            this.accountCallback = accountCallback;
        }

        @Override
        protected AccountResponse doInBackground(Void... voids) {
            okhttp3.Response httpResponse = null;
            String krh = "";
            // Only the path segment depends on the network: wallet for main net, wallet-test
            // otherwise. The host is the same for both.
            if (AppUtils.isMainNet()) {
                krh = "https://esb.calrerex.ir/api/wallet/v4.1.0/horizon/accounts/" + accountId;
            } else {
                krh = "https://esb.calrerex.ir/api/wallet-test/v4.1.0/horizon/accounts/" + accountId;
            }
            DebugLog.logWithTag("MyError", "krh " + krh);

            TypeToken dataPoint = new TypeToken<AccountResponse>() {
            };
            ResponseHandler<? extends AccountResponse> accountResponseHandler = new ResponseHandler<>(dataPoint);
            okhttp3.Request request2 = new okhttp3.Request.Builder().get().url(krh).addHeader("Content-Type", "application/json").addHeader("platformVersion", "android_v"+WalletApplication.Companion.getAppVersion()).addHeader("Accept-Language", getLocale()).addHeader("Authorization", preferences.loadTokenReal()).build();
            AccountResponse response = null;
            try {
                 // execute() blocks until the reply arrives, which is why this runs in
                 // doInBackground rather than on the main thread.
                 httpResponse = new okhttp3.OkHttpClient().newCall(request2).execute();
                statusCode=httpResponse.code();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If execute threw, httpResponse is still null here and is passed on as is. Any
            // exception from the handler leaves response null, which is reported as failure.
            try {
                response = (AccountResponse) accountResponseHandler.handleResponse(httpResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(AccountResponse accountResponse) {
            super.onPostExecute(accountResponse);
            // Success requires both a parsed response and a non-null sequence number. Otherwise
            // the response, which may be null, goes back with server_error and the recorded status
            // code.
            if (accountResponse != null && accountResponse.getSequenceNumber() != null)
                accountCallback.onResult(accountResponse, true, "",statusCode);
            else
                accountCallback.onResult(accountResponse, false, context.getString(R.string.server_error),statusCode);

        }
    }



}
