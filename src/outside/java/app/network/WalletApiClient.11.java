package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import api.ApiService;
import callbacks.ContractCreateCallback;
import api.RefundListCallback;
import api.RevokeReasonsCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.GetFederationRequest.GetFederationRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendCallback;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendResponse;
import io.calrerex.messenger.models.getKycStatus.GetBasicInfoRequest;
import io.calrerex.messenger.models.refundHistoryRequest.RefundHistoryRequest;
import io.calrerex.messenger.models.revokeReasons.RevokeReasonsRequest;
import io.calrerex.messenger.models.smartcontract.CreateContractRequest;
import io.calrerex.messenger.models.verify.VerifyDeviceRequest;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rb.BasicInfoCallback;
import callbacks.FederationCallback2;
import callbacks.LoginCallback;
import callbacks.RequestCallback;
import api.ResponseCallback;
import callbacks.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

// Client for the wallet backend REST API.
public class WalletApiClient implements ApiService {
    private final SharedPreferencesHandler preferences;
    private RequestQueue requestQueue;

    private String registryCode;
    private String publicKey2;
    private LoginCallback merchantCallback;

    private final Context context;

    private boolean active;
    private boolean debugEnabled = false;

    private String value;
    private ResultCallback resultCallback;
    private ResponseCallback responseCallback;
    private String label;
    private String title;
    private String extra;
    private RequestCallback requestCallback;

    /**
     * Sends the registry code and, depending on refreshMode, a refresh token. The callback
     * receives token, success flag, message, invitation code, new-user flag, refresh token and a
     * status code. The arguments are also kept in fields before the request is queued, so they are
     * overwritten on every call.
     */
    public void verifyDevice(String refreshMode, String registryCode, String publicKey2, LoginCallback callback) {
        this.registryCode = registryCode;
        this.publicKey2 = publicKey2;
        this.merchantCallback = callback;

        Log.i("MyError", "https://esb.wallet.example/api/wallet/v4.1.0/device/verify");
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("registry_code", registryCode);
            Log.i("MyError", "1 :" + refreshMode + "  <==");
            // With a null refreshMode this branch adds nothing, so the null case below is the only
            // place refresh_token is set. "notNeeded" sends no refresh_token at all. Any other
            // value sends the stored refresh token.
            if (refreshMode == null || refreshMode.equals("notNeeded")) {
                // "notNeeded" sends no refresh token; null is handled below
            } else {
                Log.i("MyError", "2");
                jsonRequestBody.put("refresh_token", preferences.getRefreshtoken());
            }
            // This check must stay after the branch above. For null, refresh_token is filled with
            // the registry code itself, not with a stored token.
            if (refreshMode == null) {
                Log.i("MyError", "3");
                jsonRequestBody.put("refresh_token", registryCode);
            }
            Log.i("MyError", "4");
        } catch (JSONException b_) {
            Log.i("MyError", "catch  : " + b_.getMessage());

        }
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, "https://esb.wallet.example/api/wallet/v4.1.0/device/verify",
                jsonRequestBody, response -> {

            try {
                Gson gson = new Gson();
                VerifyDeviceRequest verifyResponse = gson.fromJson(response.toString(), VerifyDeviceRequest.class);
                if (verifyResponse.getMeta().getSuccess()) {
                    // The status code argument is 0 on every path except the 401 failure in the
                    // error listener.
                    callback.onResult(verifyResponse.getData().getToken(), true, "", verifyResponse.getData().getInvitationCode(), verifyResponse.getData().getNewUser(), verifyResponse.getData().getRefreshToken(), 0);
                } else {
                    callback.onResult(null, false, getLocalizedMessage(verifyResponse.getMessage()), null, false, null, 0);
                }
            } catch (Exception e) {
                callback.onResult(null, false, context.getString(R.string.server_error), null, false, null, 0);
            }
        }, error -> {
            logRequestError(error, "verifyDevice");

            try {
                Gson gson = new Gson();
                // When no response arrived, networkResponse is null. The resulting exception lands
                // in the catch below and is reported as server_error.
                String responseBody = new String(error.networkResponse.data);
                VerifyDeviceRequest verifyResponse = gson.fromJson(responseBody, VerifyDeviceRequest.class);
                // An error status whose body still says success is passed on exactly like the
                // success path.
                if (verifyResponse.getMeta().getSuccess()) {
                    callback.onResult(verifyResponse.getData().getToken(), true, "", verifyResponse.getData().getInvitationCode(), verifyResponse.getData().getNewUser(), verifyResponse.getData().getRefreshToken(), 0);
                } else {
                    // Only 401 forwards its status code, so callers can tell an authorization
                    // failure from other rejections, which all report 0.
                    if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                        callback.onResult(null, false, getLocalizedMessage(verifyResponse.getMessage()), null, false, null, error.networkResponse.statusCode);
                    else
                        callback.onResult(null, false, getLocalizedMessage(verifyResponse.getMessage()), null, false, null, 0);
                }
            } catch (Exception e) {
                callback.onResult(null, false, context.getString(R.string.server_error), null, false, null, 0);
            }
        }) {
            // Headers are rebuilt each time Volley asks for them, so the key and locale are read
            // when the request is sent. This request carries no Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return headers;
            }
        };
        // Zero retries means Volley never repeats the request on timeout. The 0 ms timeout is
        // passed on to HttpURLConnection, where 0 means no timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * The asset code is sent as "name" and the trustline as "envelope" in a PUT body.
     */
    public void createSmartContract(String assetCode, String trustline, ContractCreateCallback callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("name", assetCode);
            jsonRequestBody.put("envelope", trustline);
        } catch (Exception e) {
        }

        Log.i("MyError", "josn :    " + jsonRequestBody.toString());

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.PUT, "https://esb.wallet.example/microservice/contract",
                jsonRequestBody, response -> {

            try {
                Gson gson = new Gson();
                CreateContractRequest verifyResponse = gson.fromJson(response.toString(), CreateContractRequest.class);
                if (verifyResponse.getMeta().getSuccess()) {
                    // The message argument is an empty string on success, not null.
                    callback.onResult(true, verifyResponse.getData(), "");
                } else {
                    // This method passes the server message on as is, without getLocalizedMessage.
                    callback.onResult(false, null, verifyResponse.getMessage());
                }
            } catch (Exception e) {
                // A malformed body or a missing meta/data field ends here as a generic server
                // error.
                callback.onResult(false, null, context.getString(R.string.server_error));
            }
        }, error -> {
            logRequestError(error, "createSmartContract");

            try {
                Gson gson = new Gson();
                String responseBody = new String(error.networkResponse.data);
                CreateContractRequest verifyResponse = gson.fromJson(responseBody, CreateContractRequest.class);
                if (verifyResponse.getMeta().getSuccess()) {
                    callback.onResult(false, verifyResponse.getData(), "");
                } else {
                    callback.onResult(false, null, verifyResponse.getMessage());
                }
            } catch (Exception e) {
                callback.onResult(false, null, context.getString(R.string.server_error));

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
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * The request goes out as a GET without a body. Only the query string and headers reach the
     * server.
     */
    public void getRefundInformation(FederationCallback2 callBack) {

        String url = "https://esb.wallet.example/api/wallet/v4.1.0/federation/refund?public=" + AppUtils.getPublicKey();
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("iban", preferences.loadIban());
            jsonRequestBody.put("national_id", preferences.loadNationalCode());
            jsonRequestBody.put("birthdate", preferences.loadBirthDate());
            jsonRequestBody.put("public", WalletApplication.wallet.encrypt(AppUtils.getPublicKey()));
        } catch (JSONException b_) {
            b_.printStackTrace();
        }
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, response -> {

            Log.i("MyError", "getRefundInformation : " + response.toString());
            try {
                Gson gson = new Gson();
                GetFederationRequest getFederationResponse = gson.fromJson(response.toString(), GetFederationRequest.class);
                if (getFederationResponse.getMeta().getSuccess()) {
                    callBack.onResult(getFederationResponse.getData(), true, "");
                } else {
                    callBack.onResult(null, false, getLocalizedMessage(getFederationResponse.getMessage()));
                }
            } catch (Exception e) {
                callBack.onResult(null, false, context.getString(R.string.server_error));
            }
        }, error -> {
            logRequestError(error, "getRefundInformation");

            try {
                String responseBody = new String(error.networkResponse.data);
                Gson gson = new Gson();
                GetFederationRequest getFederationResponse = gson.fromJson(responseBody, GetFederationRequest.class);
                if (getFederationResponse.getMeta().getSuccess()) {
                    callBack.onResult(getFederationResponse.getData(), true, "");
                } else {
                    callBack.onResult(null, false, getLocalizedMessage(getFederationResponse.getMessage()));
                }

            } catch (Exception e) {

                // This also covers a null networkResponse, for example when no connection could be
                // made.
                callBack.onResult(null, false, context.getString(R.string.server_error));
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // The token is picked by build environment: the production token when
                // AppUtils.isProduction() is true, the test token otherwise.
                if (AppUtils.isProduction()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * DELETE without a body. The account is identified only through the Public and Authorization
     * headers.
     */
    public void deleteDirectDebitInfo(DirectDebitSendCallback callback) {

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.DELETE, "https://esb.wallet.example/api/wallet/v4.1.0/direct-debit", response -> {
            Log.i("MyError", "resppppp delete : " + response.toString());
            try {
                Gson gson = new Gson();
                DirectDebitSendResponse getWalletResponse = gson.fromJson(response.toString(), DirectDebitSendResponse.class);
                if (getWalletResponse.getMeta().getSuccess()) {
                    // The callback method name is used as it stands in DirectDebitSendCallback.
                    callback.direcDebitSendCallback(true, getWalletResponse.getData(), "");
                } else {
                    callback.direcDebitSendCallback(false, null, getLocalizedMessage(getWalletResponse.getMessage()));
                }
            } catch (Exception e) {
                Log.i("MyError", "faileddddd1 delete : " + e.getMessage());
                callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));
            }
        }, error -> {
            logRequestError(error, "deleteDirectDebitInfo");
            try {
                // Reading networkResponse.data throws when no response arrived. The catch below
                // turns that into server_error.
                String responseBody = new String(error.networkResponse.data);
                Gson gson = new Gson();
                DirectDebitSendResponse getWalletResponse = gson.fromJson(responseBody, DirectDebitSendResponse.class);
                if (getWalletResponse.getMeta().getSuccess()) {
                    callback.direcDebitSendCallback(true, getWalletResponse.getData(), "");
                } else {
                    callback.direcDebitSendCallback(false, null, getLocalizedMessage(getWalletResponse.getMessage()));
                }

            } catch (Exception e) {
                Log.i("MyError", "faileddddd2 delete : " + e.getMessage());
                callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));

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
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * The last callback argument tells whether another page exists. It is never true on a failure.
     */
    public void getRefundList(String pagination, RefundListCallback callBack, int pageNo, String language, String fromDateUi) {

        // Page size is fixed at 10. The language and date strings are inserted into the query as
        // given.
        String url = "https://esb.wallet.example/microservice/refund/list?page=" + pageNo + "&limit=10&lang=" + language + "&date=" + fromDateUi;
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, response -> {
            DebugLog.logWithTag("MyError", "resp refund : " + response.toString());
            try {
                Gson gson = new Gson();
                RefundHistoryRequest refundHistoryResponse = gson.fromJson(response.toString(), RefundHistoryRequest.class);
                if (refundHistoryResponse.getMeta().getSuccess()) {
                    // More pages exist only when has_pagination is true and links.next is a
                    // non-empty string. A null or "" next ends paging.
                    if (refundHistoryResponse.getMeta().getHas_pagination()) {
                        if (refundHistoryResponse.getMeta().getLinks().getNext() != null && refundHistoryResponse.getMeta().getLinks().getNext().length() > 0)
                            callBack.onResult(true, refundHistoryResponse.getData(), "", true);
                        else
                            callBack.onResult(true, refundHistoryResponse.getData(), "", false);
                    } else {
                        DebugLog.logWithTag("MyError", "0");
                        callBack.onResult(true, refundHistoryResponse.getData(), "", false);
                    }

                } else {
                    DebugLog.logWithTag("MyError", "1");
                    // Unlike the federation calls, the failure message is not localized here.
                    callBack.onResult(false, null, refundHistoryResponse.getMessage(), false);
                }
            } catch (Exception e) {
                DebugLog.logWithTag("MyError", "2 :  " + e.getMessage());
                callBack.onResult(false, null, context.getString(R.string.server_error), false);
            }
        }, error -> {
            logRequestError(error, "getRefundList");

            try {
                Gson gson = new Gson();
                String errStr = new String(error.networkResponse.data);
                RefundHistoryRequest refundHistoryResponse = gson.fromJson(errStr, RefundHistoryRequest.class);
                if (refundHistoryResponse.getMeta().getSuccess()) {
                    // The same paging rule as the success listener applies to an error status
                    // whose body reports success.
                    if (refundHistoryResponse.getMeta().getHas_pagination()) {
                        if (refundHistoryResponse.getMeta().getLinks().getNext() != null && refundHistoryResponse.getMeta().getLinks().getNext().length() > 0)
                            callBack.onResult(true, refundHistoryResponse.getData(), "", true);
                        else
                            callBack.onResult(true, refundHistoryResponse.getData(), "", false);
                    } else {
                        // In this error path, a success body without pagination is reported as a
                        // failure with the server message.
                        DebugLog.logWithTag("MyError", "3");
                        callBack.onResult(false, null, refundHistoryResponse.getMessage(), false);
                    }

                } else {
                    DebugLog.logWithTag("MyError", "4");
                    callBack.onResult(false, null, refundHistoryResponse.getMessage(), false);

                }
            } catch (Exception e) {
                DebugLog.logWithTag("MyError", "5");
                callBack.onResult(false, null, context.getString(R.string.server_error), false);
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
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Nothing is reported back. The response is ignored and errors are only logged.
     */
    public void deletePendingNotification() {
        // The public key is encrypted and used as a path segment, with a fixed limit of 10.
        String url = "https://esb.wallet.example/api/wallet/v4.1.0/device/notifications/" + WalletApplication.wallet.encrypt(AppUtils.getPublicKey()) + "?limit=10";
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.DELETE, url, response -> {


        }, error -> {
            logRequestError(error, "deletePendingNotification");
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
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * The endpoint returns a bare JSON array, hence the JsonArrayRequest.
     */
    public void getRevokeReasons(RevokeReasonsCallback callback) {
        Request<org.json.JSONArray> request = new JsonArrayRequest(Request.Method.GET, "https://esb.wallet.example/microservice/directory/revoke-certificate", jsonArray -> {
            try {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic element type at runtime. A plain
                // List.class would yield untyped maps.
                Type listType = new TypeToken<ArrayList<RevokeReasonsRequest.RevokeReasonsRequestItem>>() {
                }.getType();
                List<RevokeReasonsRequest.RevokeReasonsRequestItem> revokeReasonsResponse = gson.fromJson(jsonArray.toString(), listType);

                // On success the message argument is null, not an empty string.
                callback.onResult(true, revokeReasonsResponse, null);
            } catch (Exception e) {
                callback.onResult(false, null, context.getString(R.string.server_error));
            }
        }, error -> {
            logRequestError(error, "getRevokeReasons");

            try {
                Gson gson = new Gson();
                String errStr = new String(error.networkResponse.data);
                Type listType = new TypeToken<ArrayList<RevokeReasonsRequest.RevokeReasonsRequestItem>>() {
                }.getType();
                List<RevokeReasonsRequest.RevokeReasonsRequestItem> errorResponse = gson.fromJson(errStr, listType);
                // A parseable error body is still handed over as a list, with success false and a
                // null message.
                callback.onResult(false, errorResponse, null);
            } catch (Exception e) {
                callback.onResult(false, null, context.getString(R.string.server_error));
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
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);

    }

    /**
     * The caller builds the whole request body. Only the encrypted public key is added, in the
     * query string.
     */
    public void editBasicInfo(JSONObject jsonBody, BasicInfoCallback callback) {
        String url = "https://esb.wallet.example/api/wallet/v4.1.0/federation/basic-info?public=" + WalletApplication.wallet.encrypt(AppUtils.getPublicKey());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.PUT, url, jsonBody, response -> {
            Log.i("MyError", response.toString());
            try {
                Gson gson = new Gson();
                GetBasicInfoRequest getWalletResponse = gson.fromJson(response.toString(), GetBasicInfoRequest.class);
                if (getWalletResponse.getMeta().getSuccess()) {
                    callback.onResult(true, getWalletResponse.getData(), "");
                } else {
                    callback.onResult(false, null, getLocalizedMessage(getWalletResponse.getMessage()));
                }
            } catch (Exception e) {
                callback.onResult(false, null, context.getString(R.string.server_error));
            }
        }, error -> {
            logRequestError(error, "editBasicInfo");

            // When there is no response or no body, the callback is never invoked. Callers get no
            // result for that failure.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    Gson gson = new Gson();
                    String errStr = new String(error.networkResponse.data);
                    GetBasicInfoRequest getWalletResponse = gson.fromJson(errStr, GetBasicInfoRequest.class);
                    // An error status with a body that reports success is still treated as
                    // success.
                    if (getWalletResponse.getMeta().getSuccess()) {
                        callback.onResult(true, getWalletResponse.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(getWalletResponse.getMessage()));
                    }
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
        // Zero retries, so an update PUT is sent once per call and never repeated by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(request);
    }


}
