package app.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import api.ApiService;
import callbacks.ContractCallback;
import api.IrrInfoCallback;
import api.KycCallback;
import api.RapsaCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.configaddressrequest.ConfigAddressCallback;
import io.calrerex.messenger.models.configaddressrequest.ConfigGifAddress;
import io.calrerex.messenger.models.confirmMpl.ConfirmMplRequest;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendCallback;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendData;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendResponse;
import io.calrerex.messenger.models.portfo.PortfoRequestModel;
import io.calrerex.messenger.models.rapasdata.RapsaCodesResponse;
import io.calrerex.messenger.models.selfSign.SelfSignCallback;
import io.calrerex.messenger.models.selfSign.SelfSignResponse;
import io.calrerex.messenger.models.selfSign.SubmitSelfSign;
import io.calrerex.messenger.views.ErrorReporter;
import java.util.HashMap;
import java.util.Map;
import pki.contract.NewContractRequest;
import pki.contract.SubmitNewContractModel;
import callbacks.ConfirmMplCallback;
import callbacks.PortfolioCallback;
import callbacks.PhoneLiveCallback;

/**
 * Client for the wallet and microservice endpoints. Each public method builds one Volley
 * JsonObjectRequest with the same set of headers, enqueues it and returns at once. Results arrive
 * later through the callback passed in. Every listener path ends in a callback call except in
 * updateFcmToken, which has no callback.
 */
public class WalletApiClient implements ApiService {

    private final Context context;
    private ErrorReporter progressView;
    private final SharedPreferencesHandler preferences;
    /**
     * Must be non-null before any request method runs, since every method ends by adding to this
     * queue.
     */
    private RequestQueue requestQueue;


    private String accessToken;
    private PhoneLiveCallback phoneLiveCallback;
    private String pendingMessage;
    private boolean isRetrying;
    private KycCallback kycCallback;
    private JSONObject pendingRequestBody;
    private String pendingCode;
    private boolean progressShown = false;

    /**
     * The value of s is sent as the "type" query parameter. The outcome goes to onResult(success,
     * data, message), and the message is empty on success.
     */
    public void getPortfolio(PortfolioCallback portfolioCallback , String s) {
        // The public key and s are appended as they are, without URL encoding, so both must
        // already be URL-safe.
        String url = "https://gateway.example/microservice/asset/portfo?public=" + AppUtils.getPublicKey() + "&type=" +s;
        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PortfoRequestModel portfoRequestModel = new Gson().fromJson(response.toString(), PortfoRequestModel.class);
                    // A body with no "meta" makes getMeta() return null. The call then throws, and
                    // the catch reports it as server_error, as it does for any malformed JSON.
                    if (portfoRequestModel.getMeta().getSuccess()) {
                        portfolioCallback.onResult(true, portfoRequestModel.getData(), "");
                    } else {
                        portfolioCallback.onResult(false, null, portfoRequestModel.getMessage());
                    }
                } catch (
                        Exception e) {

                    portfolioCallback.onResult(false,
                            null,
                            context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getPortfoValue");
                try {
                    // For failures with no HTTP reply, such as no connection, networkResponse is
                    // null. This line then throws, and the catch turns it into server_error.
                    PortfoRequestModel portfoRequestModel = new Gson().fromJson(new String(error.networkResponse.data), PortfoRequestModel.class);
                    // A non-2xx reply is always reported as a failure here. When its meta still
                    // says success, the data is passed along with false.
                    if (portfoRequestModel.getMeta().getSuccess()) {
                        portfolioCallback.onResult(false, portfoRequestModel.getData(), "");
                    } else {
                        portfolioCallback.onResult(false, null, portfoRequestModel.getMessage());
                    }
                } catch (
                        Exception e) {
                    portfolioCallback.onResult(false,
                            null,
                            context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                // The stored token is sent as it is, and no scheme prefix is added here.
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        // With Volley's default HttpURLConnection stack, a 0 ms timeout means waiting with no
        // limit. Zero retries means exactly one attempt, so the backoff multiplier has no effect.
        // The same policy is used by every method below.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the direct-debit limits as a PUT. On success the callback receives the parsed data,
     * and on failure a localized message.
     */
    public void updateDirectDebit(DirectDebitSendCallback direcDebitSendCallback, DirectDebitSendData directDebitSendData) {
        JSONObject jsonBody = new JSONObject();
        // If a put throws, the trace is printed and the request still goes out with only the
        // fields added before the failure.
        try {
            jsonBody.put("bank_code", directDebitSendData.getBankCode());
            jsonBody.put("expiration_date", directDebitSendData.getExpirationDate());
            jsonBody.put("max_daily_transaction_count", directDebitSendData.getMaxDailyTransactionCount());
            jsonBody.put("max_monthly_transaction_count", directDebitSendData.getMaxMonthlyTransactionCount());
            jsonBody.put("max_transaction_amount", directDebitSendData.getMaxTransactionAmount());
            Log.i("MyDate", "date6 : " + jsonBody.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.PUT, "https://gateway.example/api/wallet/v4.1.0/direct-debit", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "resppppp update : " + response.toString());
                try {

                    DirectDebitSendResponse directDebitSendResponse = new Gson().fromJson(response.toString(), DirectDebitSendResponse.class);
                    if (directDebitSendResponse.getMeta().getSuccess()) {
                        direcDebitSendCallback.direcDebitSendCallback(true, directDebitSendResponse.getData(), "");
                    } else {
                        direcDebitSendCallback.direcDebitSendCallback(false, null, getLocalizedMessage(directDebitSendResponse.getMessage()));

                    }

                } catch (Exception e) {
                    Log.i("MyError", "faileddddd1 update : " + e.getMessage());
                    direcDebitSendCallback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "updateDirectDebitInfo");
                try {


                    DirectDebitSendResponse directDebitSendResponse = new Gson().fromJson(new String(error.networkResponse.data), DirectDebitSendResponse.class);
                    // Unlike getPortfolio, a non-2xx reply whose meta says success is reported
                    // here as success, with its data.
                    if (directDebitSendResponse.getMeta().getSuccess()) {
                        direcDebitSendCallback.direcDebitSendCallback(true, directDebitSendResponse.getData(), "");
                    } else {
                        direcDebitSendCallback.direcDebitSendCallback(false, null, getLocalizedMessage(directDebitSendResponse.getMessage()));

                    }

                } catch (Exception e) {
                    Log.i("MyError", "faileddddd2 update : " + e.getMessage());
                    direcDebitSendCallback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Sets the gift destination address with a PATCH. On success the whole ConfigGifAddress is
     * passed to the callback, not just its data.
     */
    public void configInvitationAddress(String address, ConfigAddressCallback configAddressCallback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("gift_destination", address);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Request<JSONObject> rapsaJsonRequest = new JsonObjectRequest(Request.Method.PATCH, "https://gateway.example/api/wallet/v4.1.0/device/invitation", jsonRequestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ConfigGifAddress configGifAddress = new Gson().fromJson(response.toString(), ConfigGifAddress.class);
                    if (configGifAddress.getMeta().getSuccess()){
                        configAddressCallback.callback(true,configGifAddress,"");
                    }else {
                        configAddressCallback.callback(false,null, getLocalizedMessage(configGifAddress.getMessage()));

                    }

                } catch (Exception e) {

                    configAddressCallback.callback(false, null, context.getString(R.string.server_error));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "configInvitationAddress");
                try {
                    String data = new String(error.networkResponse.data);
                    ConfigGifAddress configGifAddress = new Gson().fromJson(data, ConfigGifAddress.class);
                    // The error body is handled exactly like a normal reply: meta success counts
                    // as success.
                    if (configGifAddress.getMeta().getSuccess()){
                        configAddressCallback.callback(true,configGifAddress,"");
                    }else {
                        configAddressCallback.callback(false,null, getLocalizedMessage(configGifAddress.getMessage()));

                    }

                } catch (
                        Exception e) {

                    configAddressCallback.callback(false, null, context.getString(R.string.server_error));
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
        int socketTimeout = 0;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        rapsaJsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(rapsaJsonRequest);


    }

    /**
     * The countryCode is appended to the query without encoding. The reply is parsed into
     * RapsaCodesResponse, and its data goes to onResult.
     */
    public void getIrrInfo(String countryCode, IrrInfoCallback irrInfoCallback) {
        String url = "https://gateway.example/microservice/asset/irr-info?code=" + countryCode;
        DebugLog.log(url);
        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log("getEscrowAccount   " + response.toString());

                try {
                    RapsaCodesResponse rapsaCodes = new Gson().fromJson(response.toString(), RapsaCodesResponse.class);
                    if (rapsaCodes.getMeta().getSuccess()) {
                        irrInfoCallback.onResult(true, rapsaCodes.getData(), "");
                    } else {
                        irrInfoCallback.onResult(false, null, rapsaCodes.getMessage());
                    }
                } catch (
                        Exception e) {
                    irrInfoCallback.onResult(false,
                            null,
                            context.getString(R.string.server_error));

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getRapsaCodes");
                try {
                    RapsaCodesResponse rapsaCodes = new Gson().fromJson(new String(error.networkResponse.data), RapsaCodesResponse.class);
                    if (rapsaCodes.getMeta().getSuccess()) {
                        // As in getPortfolio, an error status is reported as false even when meta
                        // says success, and the data is still passed.
                        irrInfoCallback.onResult(false, rapsaCodes.getData(), "");
                    } else {
                        irrInfoCallback.onResult(false, null, rapsaCodes.getMessage());
                    }
                } catch (
                        Exception e) {
                    irrInfoCallback.onResult(false,
                            null,
                            context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Registers the push token together with the stored phone number. This call is
     * fire-and-forget: the caller is told nothing about the outcome.
     */
    public void updateFcmToken(String s) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("push_token", s);
            jsonBody.put("mobile",preferences.loadPhoneNumber());
            // The body carries the public key after WalletApplication.wallet.encode, while the
            // "Public" header below carries it unencoded.
            jsonBody.put("public",WalletApplication.wallet.encode(AppUtils.getPublicKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> stringRequest = new JsonObjectRequest(Request.Method.POST, "https://gateway.example/api/wallet/v4.1.0/device/notifications", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "updateFcmToken");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                params.put("Authorization", preferences.loadTokenReal());
                return params;
            }
        };

        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private String authTag;
    private ConfirmMplCallback listener;
    private String countryCode;
    private String gateway;
    private String getBusinessCategoryCodes;

    /**
     * s becomes the "data" body field, s2 the "gateway" query parameter and businessTerminalToken
     * the "token" body field. s1 is only stored in countryCode.
     */
    public void confirmForMpl(String s, String s1, ConfirmMplCallback confirmMplCallback, String s2, String businessTerminalToken) {

        // Each call overwrites these fields, so they only hold the arguments of the most recent
        // confirm.
        authTag = s;
        countryCode = s1;
        listener = confirmMplCallback;
        gateway = s2;
        getBusinessCategoryCodes = businessTerminalToken;

        // s2 is appended without encoding and must be URL-safe.
        String confirmMpl = "https://gateway.example/api/wallet/v4.1.0/shaparak/mpl/confirm?gateway=" + s2;

        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("data", s);
            jsonRequestBody.put("token", businessTerminalToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, confirmMpl, jsonRequestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyReceive", "" + response.toString());
                try {
                    ConfirmMplRequest confirmMplRequest = new Gson().fromJson(response.toString(), ConfirmMplRequest.class);
                    if (confirmMplRequest.getMeta().getSuccess()) {
                        // This callback takes (data, success, message), an order unlike the other
                        // callbacks here. On success the message is null rather than empty.
                        confirmMplCallback.onResult(confirmMplRequest.getData(), true, null);
                    } else {
                        confirmMplCallback.onResult(
                                null, false, getLocalizedMessage(confirmMplRequest.getMessage()));
                    }
                } catch (Exception e) {
                    confirmMplCallback.onResult(
                            null, false, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "confirmForMPL");
                try {
                    ConfirmMplRequest confirmMplRequest = new Gson().fromJson(new String(error.networkResponse.data), ConfirmMplRequest.class);
                    if (confirmMplRequest.getMeta().getSuccess()) {
                        confirmMplCallback.onResult(confirmMplRequest.getData(), true, null);
                    } else {
                        confirmMplCallback.onResult(
                                null, false, getLocalizedMessage(confirmMplRequest.getMessage()));
                    }
                } catch (
                        Exception e) {

                    confirmMplCallback.onResult(
                            null, false, context.getString(R.string.server_error));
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
        int socketTimeout = 0;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsonRequest);

    }

    /**
     * Resolves s through the federation lookup with type=terminal and returns the "account_id"
     * string. The value of s is appended without encoding.
     */
    public void getRapsaPublic(String s,  RapsaCallback rapsaCallback) {
        String rapsaUrl = "https://gateway.example/api/wallet/v4.1.0/federation?q=" + s + "&type=terminal";


        DebugLog.log(rapsaUrl);


        Request<JSONObject> rapsaJsonRequest = new JsonObjectRequest(Request.Method.GET, rapsaUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // This s is the account id and shadows the method's s parameter. The key is
                    // read from the top level of the reply rather than through a meta wrapper. If
                    // the key is missing, the JSONException becomes server_error.
                    String s = response.getString("account_id");
                    rapsaCallback.onResult(true, s, "");
                } catch (Exception e) {

                    rapsaCallback.onResult(false, null, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getRapsaPublic");
                try {
                    String data = new String(error.networkResponse.data);
                    final JSONObject jsonResponse = new JSONObject(data);
                    // The error body must hold "message" as a JSON object. If it is a plain string
                    // or absent, the call throws and the catch reports server_error.
                    String message = getLocalizedText(jsonResponse.getJSONObject("message"));
                    rapsaCallback.onResult(false, null, message);

                } catch (Exception e) {
                    rapsaCallback.onResult(false, null, context.getString(R.string.server_error));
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

        int socketTimeout = 0;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        rapsaJsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(rapsaJsonRequest);

    }

    /**
     * The whole SubmitSelfSign is serialized with Gson, so the JSON field names are whatever Gson
     * derives from that model.
     */
    public void submitSelfSign(SubmitSelfSign submitSelfSign, SelfSignCallback selfSignCallback) {

        JSONObject jsonRequestBody = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(submitSelfSign);
            // If the Gson output cannot be parsed, the body stays null and the POST is sent with
            // no body.
            jsonRequestBody = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://gateway.example/microservice/skyc/issue/self-sign", jsonRequestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "self sign : " + response.toString());
                try {
                    SelfSignResponse selfSignResponse = new Gson().fromJson(response.toString(), SelfSignResponse.class);
                    if (selfSignResponse.getMeta().getSuccess()) {
                        // Success reports an empty message. Only a boolean and a message reach the
                        // caller, never the response data.
                        selfSignCallback.callback(true, "");
                    } else {
                        selfSignCallback.callback(false, selfSignResponse.getMessage());
                    }
                } catch (Exception e) {
                    Log.i("MyError", "self sign : " + e.getMessage());
                    selfSignCallback.callback(false, context.getString(
                            R.string.server_error));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "updateSelfSign");

                try {
                    SelfSignResponse selfSignResponse = new Gson().fromJson(new String(error.networkResponse.data), SelfSignResponse.class);
                    if (selfSignResponse.getMeta().getSuccess()) {
                        // A non-2xx reply is reported as false. When meta says success, the
                        // message is empty, so the caller sees a failure with no text.
                        selfSignCallback.callback(false, "");

                    } else {
                        selfSignCallback.callback(false, selfSignResponse.getMessage());
                    }
                } catch (Exception e) {
                    selfSignCallback.callback(false, context.getString(
                            R.string.server_error));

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


        int socketTimeout = 0;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsonRequest);
    }

    /**
     * Creates a contract with an owner, file name, title, description and signer list. The result
     * goes to onResult(success, data, message).
     */
    public void createNewContract(SubmitNewContractModel submitNewContract, ContractCallback contractCallback) {

        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("owner_public", submitNewContract.getOwnerPublic());
            jsonRequestBody.put("file_name", submitNewContract.getFileName());
            jsonRequestBody.put("title", submitNewContract.getTitle());
            jsonRequestBody.put("description", submitNewContract.getDescription());
            JSONArray jsonArray = new JSONArray();
            // Signers keep the order in which getSigners() returns them. If getSigners() returns
            // null, the loop throws before "signers" is put.
            for (String signer : submitNewContract.getSigners()) {
                jsonArray.put(signer);
            }
            jsonRequestBody.put("signers", jsonArray);
        } catch (Exception e) {
        }
        // The body is logged in full before sending.
        DebugLog.log(jsonRequestBody.toString());

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://gateway.example/microservice/pki/contracts", jsonRequestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    NewContractRequest newContractRequest = new Gson().fromJson(response.toString(), NewContractRequest.class);
                    if (newContractRequest.getMeta().getSuccess()) {
                        contractCallback.onResult(true, newContractRequest.getData(), "");
                    } else {
                        contractCallback.onResult(false, null, newContractRequest.getMessage());
                    }
                } catch (Exception e) {
                    contractCallback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "createNewContract");
                try {
                    NewContractRequest newContractRequest = new Gson().fromJson(new String(error.networkResponse.data), NewContractRequest.class);
                    if (newContractRequest.getMeta().getSuccess()) {
                        // An error status is reported as false, even when meta says success and
                        // data is present.
                        contractCallback.onResult(false, newContractRequest.getData(), "");
                    } else {
                        contractCallback.onResult(false, null, newContractRequest.getMessage());
                    }
                } catch (Exception e) {
                    contractCallback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        int socketTimeout = 0;
        // With no retries, Volley never resends this POST on its own, so one call sends at most
        // one create request.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(jsonRequest);




    }

    /**
     * Reverse federation lookup with type=terminal-reversed. It returns the "terminal" string for
     * s, which is appended without encoding.
     */
    public void getRapsaTerminal(String s, RapsaCallback rapsaCallbackterminal) {
        String rapsaTerminalUrl = "https://gateway.example/api/wallet/v4.1.0/federation?q=" + s + "&type=terminal-reversed";

        Request<JSONObject> rapsaJsonRequest = new JsonObjectRequest(Request.Method.GET, rapsaTerminalUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Read from the top level of the reply. A missing "terminal" key throws and is
                    // reported as server_error.
                    String s = response.getString("terminal");
                    rapsaCallbackterminal.onResult(true, s, "");
                } catch (Exception e) {
                    rapsaCallbackterminal.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getRapsaTerminal");
                try {
                    String data = new String(error.networkResponse.data);
                    final JSONObject jsonResponse = new JSONObject(data);
                    // Same error format as getRapsaPublic: "message" must be a JSON object,
                    // otherwise the result falls back to server_error.
                    String message = getLocalizedText(jsonResponse.getJSONObject("message"));
                    rapsaCallbackterminal.onResult(false, null, message);

                } catch (Exception e) {
                    rapsaCallbackterminal.onResult(false, null, context.getString(R.string.server_error));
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


        int socketTimeout = 0;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        rapsaJsonRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(rapsaJsonRequest);

    }
 }
