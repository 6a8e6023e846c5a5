package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiService;
import api.KycCallback;
import api.ResponseCallback;
import api.SubmitContractCallback;
import callbacks.FederationCallback;
import callbacks.LoginCallback;
import callbacks.MerchantSubmitCallback;
import callbacks.OcspCallback;
import callbacks.PhoneLiveCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AnalyticsLogger;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.merchant.GetMerchantRequest;
import io.calrerex.messenger.models.ocsp.OCSPRequestModel;
import io.calrerex.messenger.models.pathpayment.GetPathCallback;
import io.calrerex.messenger.models.pathpayment.GetPathPaymentReceivingTokenRequest;
import io.calrerex.messenger.models.pathpayment.GetPathPaymentSendingTokenRequest;
import io.calrerex.messenger.models.pathpayment.GetPathRequest;
import io.calrerex.messenger.models.pathpayment.PathPReceivingTokenCallback;
import io.calrerex.messenger.models.pathpayment.PathPSendingTokenCallback;
import io.calrerex.messenger.models.pendingNotification.PendingNotificationRequest;
import io.calrerex.messenger.views.ErrorReporter;
import java.util.HashMap;
import java.util.Map;
import pki.contract.ContractDetailRequest;
import pki.contract.SubmitContractDetail;

/**
 * ApiService implementation that sends each call as one Volley JsonObjectRequest and reports
 * through the callback passed to that call. The server wraps replies in an envelope (meta.success,
 * data, message) even on error statuses, so error bodies are parsed with the same model as
 * successful ones. With Volley's default delivery both listeners run on the main thread, so
 * callbacks may touch views.
 */
public class WalletApiClient implements ApiService {

    private LoginCallback listener;
    private boolean debugEnabled=false;
    private final Context context;
    private String accessToken;
    private String code;
    private String publicKey2;
    private String ibanNumber;
    private KycCallback userNameCallback;
    private ErrorReporter progressView;
    private FederationCallback balanceListener;
    private ResponseCallback listener2;
    private  PhoneLiveCallback deviceRegisterCallback;
    private boolean active;
    private RequestQueue requestQueue;
    private String stellarId;
    private String userName;

    private final SharedPreferencesHandler preferences;

    @Override
    public void checkOcspStatus(String certificate, String issuer, String signature, String dn, OcspCallback callback) {
        // JSONObject.put with a null value removes the key, so a null argument leaves that field
        // out of the body rather than sending JSON null. The server field names differ from the
        // parameters: dn goes out as issuer_dn and signature as serial_number.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("certificate",certificate);
            requestBody.put("issuer",issuer);
            requestBody.put("issuer_dn",dn);
            requestBody.put("serial_number",signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://esb.wallet.example/microservice/pki/ocsp", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The try also wraps the callback itself. If onResult throws after a
                        // success call, the catch calls it a second time with the server error, so
                        // callbacks should not throw.
                        try {
                            DebugLog.logWithTag("MyOCSP","ocsp response : "+response.toString());
                            Gson gson = new Gson();
                            OCSPRequestModel ocspRequestModel =
                                    gson.fromJson(response.toString(),OCSPRequestModel.class);
                            // A body without a meta object makes getMeta() return null; the
                            // resulting exception ends in the server error.
                            if (ocspRequestModel.getMeta().getSuccess()) {
                                // The OCSP message is forwarded exactly as the server sent it, not
                                // passed through getLocalizedMessage as in the path-payment and
                                // merchant calls.
                                callback.onResult(true,ocspRequestModel.getData(),"");
                            } else {
                                callback.onResult(false,null,ocspRequestModel.getMessage());
                            }
                        } catch (Exception e) {
                            callback.onResult(false,null,context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"checkOCSP");
                try {
                    Gson gson = new Gson();
                    OCSPRequestModel ocspRequestModel =
                            gson.fromJson(new String(error.networkResponse.data),OCSPRequestModel.class);
                    if (ocspRequestModel.getMeta().getSuccess()) {
                        // An error status whose body still reports success is passed on as false,
                        // with the data attached.
                        callback.onResult(false,ocspRequestModel.getData(),"");
                    } else {
                        callback.onResult(false,null,ocspRequestModel.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false,null,context.getString(R.string.server_error));
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // Volley calls getHeaders only when it dispatches the request on its network
                // thread. The token is therefore read from preferences at send time, not when the
                // request is built, so a token stored between enqueueing and dispatch is the one
                // sent.
                headers.put("Authorization",preferences.loadTokenReal());
                headers.put("platform-version","android_v"+ WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        // The first argument is the timeout in milliseconds and the second the retry count. With
        // zero retries Volley sends the request once and routes the first failure straight to the
        // error listener, so a POST is never replayed.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    @Override
    public void getPathPaymentReceivingToken(PathPReceivingTokenCallback pathPReceivingTokenCallback, String base) {
        // Shares the path-payment endpoint with getPaymentPath, which also sends counter. base is
        // appended as given, so callers must pass a value that is already valid in a query string.
        String urlReceivingPath = "https://esb.wallet.example/api/wallet/v4.1.0/assets/path-payment?base=" + base;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlReceivingPath,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GetPathPaymentReceivingTokenRequest getPathRequest =
                                    gson.fromJson(response.toString(), GetPathPaymentReceivingTokenRequest.class);
                            if (getPathRequest.getMeta().getSuccess()) {
                                pathPReceivingTokenCallback.receivingTokenCallback(true, getPathRequest.getData(), "");
                            } else {
                                // Path-payment server messages go through getLocalizedMessage
                                // before they reach the callback.
                                pathPReceivingTokenCallback.receivingTokenCallback(false, null, getLocalizedMessage(getPathRequest.getMessage()));
                            }
                        } catch (Exception e) {
                            pathPReceivingTokenCallback.receivingTokenCallback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getPathPaymentReceivingToken");
                try {
                    Gson gson = new Gson();
                    GetPathPaymentReceivingTokenRequest GetPathRequestRequest =
                            gson.fromJson(new String(error.networkResponse.data), GetPathPaymentReceivingTokenRequest.class);
                    if (GetPathRequestRequest.getMeta().getSuccess()) {
                        // Unlike checkOcspStatus, a success flag in an error body counts as
                        // success here.
                        pathPReceivingTokenCallback.receivingTokenCallback(true, GetPathRequestRequest.getData(), "");
                    } else {
                        if (error.networkResponse.statusCode == 401) {
                            pathPReceivingTokenCallback.receivingTokenCallback(false, null, getLocalizedMessage(GetPathRequestRequest.getMessage()));
                        } else {
                            pathPReceivingTokenCallback.receivingTokenCallback(false, null, getLocalizedMessage(GetPathRequestRequest.getMessage()));
                        }
                    }
                } catch (Exception e) {
                    pathPReceivingTokenCallback.receivingTokenCallback(false, null, context.getString(R.string.server_error));
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // registry-key is sent only on the path-payment and contract requests. The
                // federation, OCSP, notification and merchant calls leave it out.
                headers.put("registry-key",AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void logRequestError(VolleyError error, String apiClientMethodName) {
        // Starts at 0 so the analytics event records status 0 when networkResponse is null. If the
        // failure comes later, while decoding the body, the real status read below is kept.
        int statusCode=0;
        try {
            Log.i("MyError", "message : "+error.getMessage());
            statusCode  = error.networkResponse.statusCode;
            Log.i("MyError", "status : "+String.valueOf(statusCode));
            Log.i("MyError", "body : "+new String(error.networkResponse.data));
            Log.i("MyError", ""+apiClientMethodName);
            // Status and body are read again here. A null body throws at this point and the catch
            // logs "no body" with the status already captured.
            AnalyticsLogger.logRequestFailed(error.getMessage(), error.networkResponse.statusCode, new String(error.networkResponse.data),apiClientMethodName);
        } catch (Exception e) {
            // Reached when there was no response or no body. e.getMessage() then describes the
            // local exception, not the Volley error.
            Log.i("MyError", "no body ");
            Log.i("MyError", ""+apiClientMethodName);
            AnalyticsLogger.logRequestFailed(e.getMessage(),statusCode,"no body",apiClientMethodName);
        }
    }

    @Override
    public void checkPendingNotifications(ResponseCallback responseCallback, String locale) {
        listener2 = responseCallback;
        // The path is the wallet address derived from the current public key. lang comes from the
        // locale argument while Accept-Language comes from getLocale(), so the two can differ.
        String url ="https://esb.wallet.example/api/wallet/v4.1.0/device/notifications/"+WalletApplication.wallet.getWalletAddress(AppUtils.getPublicKey()) +"?lang="+locale;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DebugLog.log(response.toString());
                    Gson gson = new Gson();
                    PendingNotificationRequest request =
                            gson.fromJson(response.toString(),PendingNotificationRequest.class);
                    // On a 2xx reply only a success flag reaches the callback, always with status
                    // 200. Any other body, or a parse failure, produces no callback.
                    if (request.getMeta().getSuccess()) {
                        responseCallback.onResult(true, request.getData(), "",200);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"checkPendingNotification");
                try {
                    Gson gson = new Gson();
                    PendingNotificationRequest request =
                            gson.fromJson(new String(error.networkResponse.data),PendingNotificationRequest.class);
                    if (request.getMeta().getSuccess()) {
                        responseCallback.onResult(true, request.getData(), "",
                                error.networkResponse.statusCode);
                    } else {
                        // From an error status the callback fires only for a success body or for
                        // 401/403, and it passes the real status code so the caller can tell an
                        // auth failure apart. Other statuses and missing responses produce no
                        // callback.
                        if(error.networkResponse.statusCode==401 || error.networkResponse.statusCode == 403) {
                            responseCallback.onResult(false, null, getLocalizedMessage(request.getMessage()),
                                    error.networkResponse.statusCode);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version","android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
    @Override
    public void getPathPaymentSendingToken(PathPSendingTokenCallback pathPSendingTokenCallback) {
        String urlReceivingPath = "https://esb.wallet.example/api/wallet/v4.1.0/assets/path-payment/";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlReceivingPath,
                new Response.Listener<JSONObject>() {
                    @Override
                        public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            GetPathPaymentSendingTokenRequest getPathRequestRequest =
                                    gson.fromJson(response.toString(), GetPathPaymentSendingTokenRequest.class);
                            if (getPathRequestRequest.getMeta().getSuccess()) {
                                pathPSendingTokenCallback.sendingTokenCallback(true, getPathRequestRequest.getData(), "");
                            } else {
                                pathPSendingTokenCallback.sendingTokenCallback(false, null,
                                        getLocalizedMessage(getPathRequestRequest.getMessage()));
                            }
                        } catch (Exception e) {
                            pathPSendingTokenCallback.sendingTokenCallback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"getPathPaymentSendingToken");
                try {
                    Gson gson = new Gson();
                    GetPathPaymentSendingTokenRequest getPathRequestRequest =
                            gson.fromJson(new String(error.networkResponse.data), GetPathPaymentSendingTokenRequest.class);
                    if (getPathRequestRequest.getMeta().getSuccess()) {
                        pathPSendingTokenCallback.sendingTokenCallback(true, getPathRequestRequest.getData(), "");
                    } else {
                        if (error.networkResponse.statusCode == 401) {
                            pathPSendingTokenCallback.sendingTokenCallback(false, null, getLocalizedMessage(getPathRequestRequest.getMessage()));
                        } else {
                            pathPSendingTokenCallback.sendingTokenCallback(false, null, getLocalizedMessage(getPathRequestRequest.getMessage()));
                        }
                    }
                } catch (Exception e) {
                    pathPSendingTokenCallback.sendingTokenCallback(false, null, context.getString(R.string.server_error));
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key",AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    @Override
    public void submitContractDetails(SubmitContractDetail dataModel, SubmitContractCallback contractCallback) {
        // The same null rule applies: a getter returning null drops that field from the PUT body.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("contract_id", dataModel.getContractId());
            requestBody.put("signer_public", dataModel.getSignerPublic());
            requestBody.put("signed_hash", dataModel.getSignedHash());
            requestBody.put("status", dataModel.getStatus());
            requestBody.put("signed_file_name", dataModel.getSignedFileName());
            requestBody.put("old_ipfs_address", dataModel.getOldIpfsAddress());
        }catch (Exception e) {
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.PUT, "https://esb.wallet.example/microservice/pki/contracts", requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            ContractDetailRequest contractDetailRequest =
                                    gson.fromJson(response.toString(), ContractDetailRequest.class);
                            if (contractDetailRequest.getMeta().getSuccess()) {
                                contractCallback.onResult(true, contractDetailRequest.getData(), "");
                            } else {
                                // As with OCSP, the contract message is forwarded without
                                // localisation.
                                contractCallback.onResult(false, null, contractDetailRequest.getMessage());
                            }
                        } catch (Exception e) {
                            contractCallback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"submitContractDetailToServer");
                try {
                    Gson gson = new Gson();
                    ContractDetailRequest contractDetailRequest =
                            gson.fromJson(new String(error.networkResponse.data), ContractDetailRequest.class);
                    if (contractDetailRequest.getMeta().getSuccess()) {
                        contractCallback.onResult(true, contractDetailRequest.getData(), "");
                    } else {
                        contractCallback.onResult(false, null, contractDetailRequest.getMessage());
                    }
                } catch (Exception e) {
                    contractCallback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        }) {
            /** Passing some request headers* */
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
        // No retries, so the signed contract is submitted once per call even when the PUT fails.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    @Override
    public void checkStellarId(String stellarIdW, FederationCallback callback) {
        stellarId=stellarIdW;
        balanceListener=callback;
        // The account id is sent as q with type=id. The reply is parsed directly as
        // FederationTypeIdData with no meta envelope, and any body Gson can read counts as success
        // with status 200.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/federation?type=id&q="+stellarId,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    FederationTypeIdData  fd=
                            new Gson().fromJson(response.toString(), FederationTypeIdData.class);
                    callback.onResult(true, fd, "",200);
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error),0);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"checkStellarId");
                // Only failures that carry a response body reach the callback. The caller always
                // gets the generic server error and tells the cases apart by the status code.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String ss = new String(error.networkResponse.data);
                        FederationTypeIdData fd = new Gson().fromJson(ss, FederationTypeIdData.class);
                        callback.onResult(false, null, context.getString(R.string.server_error), error.networkResponse.statusCode);
                    } catch (Exception e) {
                        callback.onResult(false, null, context.getString(R.string.server_error), error.networkResponse.statusCode);
                    }
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version","android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

    @Override
    public void getPaymentPath(GetPathCallback pathCallback ,String base , String counter) {
         String url  ="https://esb.wallet.example/api/wallet/v4.1.0/assets/path-payment?base="+base +"&counter="+counter;
         JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();
                    GetPathRequest getPathRequest =
                            gson.fromJson(response.toString(),GetPathRequest.class);
                    if (getPathRequest.getMeta().getSuccess()) {
                        pathCallback.pathCallback(true,getPathRequest.getData(),"");
                    } else {
                        pathCallback.pathCallback(false,null,getLocalizedMessage(getPathRequest.getMessage()));
                    }
                } catch (Exception e) {
                    pathCallback.pathCallback(false,null,context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"getPaymentPath");
                try {
                    Gson gson = new Gson();
                    GetPathRequest getPathRequest =
                            gson.fromJson(new String(error.networkResponse.data),GetPathRequest.class);
                    if (getPathRequest.getMeta().getSuccess()) {
                        pathCallback.pathCallback(true,getPathRequest.getData(),"");
                    } else {
                        if(error.networkResponse.statusCode==401) {
                            pathCallback.pathCallback(false,null,getLocalizedMessage(getPathRequest.getMessage()));
                        } else {
                            pathCallback.pathCallback(false,null,getLocalizedMessage(getPathRequest.getMessage()));
                        }
                    }
                } catch (Exception e) {
                    pathCallback.pathCallback(false,null,context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key",AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version","android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void editMerchant(JSONObject requestBody, MerchantSubmitCallback merchantSubmitCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "https://esb.wallet.example/api/wallet/v4.1.0/federation/merchant", requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "edit merchant  : "+response.toString());
                try {
                    Gson gson = new Gson();

                    GetMerchantRequest requestModelGetMerchant =
                            gson.fromJson(response.toString(), GetMerchantRequest.class);
                    if (requestModelGetMerchant.getMeta().getSuccess()) {
                        // Success is signalled with a null message, not the empty string the other
                        // calls use.
                        merchantSubmitCallback.onResult(true, requestModelGetMerchant.getData(),null);
                    } else {
                        merchantSubmitCallback.onResult(false, null,getLocalizedMessage(requestModelGetMerchant.getMessage()));
                    }
                } catch (Exception e) {
                    Log.i("MyError", "fail1 : "+e.getMessage());
                    merchantSubmitCallback.onResult(false, null,context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"editMerchant");
                try {
                   String r= new String(error.networkResponse.data);
                    Gson gson = new Gson();

                    GetMerchantRequest requestModelGetMerchant =
                            gson.fromJson(r, GetMerchantRequest.class);
                    if (requestModelGetMerchant.getMeta().getSuccess()) {
                        merchantSubmitCallback.onResult(true, requestModelGetMerchant.getData(),null);
                    } else {
                            merchantSubmitCallback.onResult(false, null,getLocalizedMessage(requestModelGetMerchant.getMessage()));
                    }
                } catch (Exception e) {

                    try {
                        if (error instanceof NetworkError) {
                            merchantSubmitCallback.onResult(false, null, context.getString(R.string.server_error));
                        } else {
                            merchantSubmitCallback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }catch (Exception e3) {
                        Log.i("MyError", "fail2 : "+e.getMessage());
                        merchantSubmitCallback.onResult(false, null,context.getString(R.string.server_error));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version","android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void checkUserName(String userNameW, KycCallback cb) {
        userNameCallback=cb;
        userName=userNameW;
        // The user name is turned into a Stellar federation address of the form name*domain and
        // looked up with type=name. The name is appended as given.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/federation?type=name&q="+userName+"*wallet.example",  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A 2xx reply means the name already resolves to an account, whose account_id
                    // is handed back.
                    cb.onResult(true, response.getString("account_id"), "",200);
                } catch (Exception e) {
                    cb.onResult(false, null, context.getString(R.string.server_error),200);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error,"checkUserName");
                // As in checkStellarId, only errors that carry a body reach the callback.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // 404 means the name is not taken yet
                        if (error.networkResponse.statusCode == 404) {
                            // The flag is false even here, with the account_is_ok message. Callers
                            // must read the status code or message, not the flag alone, to learn
                            // that the name is free.
                            cb.onResult(false, null, context.getString(R.string.account_is_ok), error.networkResponse.statusCode);
                        } else if (error instanceof TimeoutError) {
                            cb.onResult(false, null, context.getString(R.string.server_error), error.networkResponse.statusCode);
                        } else if (error instanceof ServerError) {
                            cb.onResult(false, null, context.getString(R.string.server_error), error.networkResponse.statusCode);
                        } else if(error instanceof NetworkError) {
                            cb.onResult(false, null, context.getString(R.string.connection_error), error.networkResponse.statusCode);
                            progressView.report("checkUserName");
                        }
                    } catch (Exception e) {
                        cb.onResult(false, null, context.getString(R.string.server_error),error.networkResponse.statusCode);
                    }
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public",AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version","android_v"+WalletApplication.Companion.getAppVersion());
                return headers;
            }

        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(objectRequest);
    }

}
