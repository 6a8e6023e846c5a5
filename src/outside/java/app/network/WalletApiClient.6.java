package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaces.ApiService;
import api.KycCallback;
import interfaces.KycStatusCallback;
import interfaces.LayersCallback;
import interfaces.LayersSignersCallback;
import interfaces.RevokeCertificateCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.models.Invitation.RegisterInvitationCodeCallback;
import io.calrerex.messenger.models.Invitation.RegisterInvitationCodeResponse;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.getKycStatus.GetKycStatusResult;
import io.calrerex.messenger.models.getmykychash.MyKycHashResponse;
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel;
import io.calrerex.messenger.models.market.BaseCallback;
import io.calrerex.messenger.models.market.MarketBaseResponse;
import io.calrerex.messenger.models.registerDevice.RegisterDeviceRequest;
import io.calrerex.messenger.models.revokeCert.RevokeCertificateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.SettingsInfo;
import callbacks.LoginCallback;
import callbacks.ConfirmMplCallback;
import callbacks.FederationInfo;
import callbacks.FieldsCallback;
import callbacks.FederationCallback;
import callbacks.FederationCallback2;
import rb.KycEditCallback;
import callbacks.MplTokenCallback;
import callbacks.PhoneLiveCallback;

/**
 * Volley client for the wallet's HTTP endpoints. Each call builds its own request, attaches
 * headers when the request is sent, disables retries, and hands the parsed result to a callback.
 * Some methods save their arguments in fields so handleCommand can send the request again later.
 */
public class WalletApiClient implements ApiService {
    private final Context context;
    private final SharedPreferencesHandler preferences;
    private RequestQueue requestQueue;

    private FieldsCallback versionCallback;

    private FederationInfo assetListener;

    private PhoneLiveCallback deviceRegisterCallback;
    private String phoneNumber;
    private boolean fromGoogle;
    private LoginCallback merchantCallback;
    private String publicKey;
    private String publicKey2;
    private JSONObject requestBody;
    private FederationCallback2 kycInformationRequest;
    private KycEditCallback certificateCallback;


    private String mplStellarId;
    private String amount;
    private String merchantId;
    private String mplType;
    private String mplPhone;
    private String code;
    private String countryCode;
    private String stellarId;
    private String userName;

    private KycCallback userNameCallback;
    private String gateway;
    private String category;
    private MplTokenCallback tokenCallback;
    private FederationCallback balanceListener;
    private SettingsInfo dataHandler;
    private ConfirmMplCallback listener;

    private boolean debugEnabled = false;
    private boolean commercialFlag = false;


    public void getLayers(final LayersCallback callback) {
        // The public key is sent both in this query and in the Public header.
        String url = "https://api.example/microservice/skyc/latest?public=" + AppUtils.getPublicKey();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("getLayers response : " + response.toString());
                        try {
                            Gson gson = new Gson();
                            MyKycHashResponse data = gson.fromJson(response.toString(), MyKycHashResponse.class);
                            // The same server_error string is passed as the third argument on
                            // success and on failure. Only the boolean and the data tell the two
                            // outcomes apart.
                            callback.onResult(true, data.getData(), context.getString(R.string.server_error));
                            DebugLog.log("1");
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                            DebugLog.log("2");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getLayers");
                // error.networkResponse is null when no HTTP response came back, for example on a
                // connection failure. The NullPointerException from reading .data is caught by the
                // catch below, the same as a body Gson cannot parse.
                try {
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    MyKycHashResponse data = gson.fromJson(json, MyKycHashResponse.class);
                    callback.onResult(false, data.getData(), context.getString(R.string.server_error));
                } catch (Exception e) {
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
        // A retry count of 0 means Volley sends the request once and does not resend on timeout or
        // server error. With no retries, the backoff multiplier has no effect. The same policy is
        // set on every request in this class.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void getLayersSigners(final LayersSignersCallback callback, String ipfsHash) {

        // ipfsHash is appended to the path as given, so it must not contain '/', '?' or '#'.
        String url = "https://api.example/microservice/ipfs/" + ipfsHash;
        Log.i("MyError", "url : " + url.toString());
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("MyError", "resp : " + response.toString());
                        try {
                            Gson gson = new Gson();
                            // A TypeToken is needed because a plain class literal cannot carry the
                            // ArrayList element type. Without it, Gson would build generic maps
                            // instead of Layer objects.
                            ArrayList<GetLayersSignersRequestModel.Layer> data = gson.fromJson(response.toString(), new TypeToken<ArrayList<GetLayersSignersRequestModel.Layer>>() {
                            }.getType());
                            callback.onResult(true, data, context.getString(R.string.server_error));
                        } catch (Exception e) {
                            Log.i("MyError", "err1 : " + e.getMessage());
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getLayersSigners");
                try {
                    // If no response arrived, the exception from .data lands in the catch below,
                    // which reports failure with null data. An error status whose body parses as a
                    // layer array is passed on with true.
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ArrayList<GetLayersSignersRequestModel.Layer> data = gson.fromJson(json, new TypeToken<ArrayList<GetLayersSignersRequestModel.Layer>>() {
                    }.getType());
                    callback.onResult(true, data, context.getString(R.string.server_error));
                } catch (Exception e) {
                    Log.i("MyError", "err2 : " + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void getMarketBase(String network,String id,String issuer,BaseCallback callback,String code){


        // The values are joined into the query without URL encoding. Callers must pass strings
        // that contain no '&', '=', '#' or spaces, or the query splits differently.
        String url = "https://api.example/microservice/market/base?code="+code+"&network="+network+"&id="+id+"&issuer="+issuer;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            MarketBaseResponse data = gson
                                    .fromJson(response.toString(), MarketBaseResponse.class);
                            // A 2xx reply can still carry meta.success false. In that case the
                            // server message is passed on with the data, instead of the generic
                            // server_error text.
                            if (data.getMeta().getSuccess()) {
                                callback.callback(true, data.getData(), "");
                            } else {
                                callback.callback(false, data.getData(), data.getMessage());
                            }
                        } catch (Exception e) {
                            DebugLog.log(e.getMessage());
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getMarketCounter");
                try {
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    MarketBaseResponse data = gson.fromJson(json, MarketBaseResponse.class);
                    // On an error status whose body parses, the data is passed on with an empty
                    // message. If the body is missing or unreadable, the server_error text is used
                    // instead.
                    callback.callback(false, data.getData(), "");
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }



    public void revokeCertificate(String certificate, int reasonCode, RevokeCertificateCallback callback) {
        JSONObject jsonRequestBody = new JSONObject();
        // The keys are literals and the values are a String and an int, so these puts do not
        // throw. The catch only exists because put declares JSONException.
        try {
            jsonRequestBody.put("certificate", certificate);
            jsonRequestBody.put("reason_code", reasonCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // DELETE is sent with a JSON body. In both the 2xx path and the error path, the callback's
        // first argument is false. Callers must read the outcome from the data and message.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, "https://api.example/microservice/pki/certificate"
                , jsonRequestBody,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("MyError", "revoke : " + response.toString());

                        try {
                            DebugLog.log(response.toString());
                            Gson gson = new Gson();
                            RevokeCertificateRequest revokeCertificateRequest = gson.fromJson(response.toString(), RevokeCertificateRequest.class);
                            callback.onResult(false, revokeCertificateRequest.getData(), revokeCertificateRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "revokeCertificate");
                try {
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    RevokeCertificateRequest revokeCertificateRequest = gson.fromJson(json, RevokeCertificateRequest.class);
                    callback.onResult(false, revokeCertificateRequest.getData(), revokeCertificateRequest.getMessage());
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void requestTestNetwork(String stellarId, SettingsInfo callback) {
        // Overwrites publicKey2 and dataHandler, which handleCommand reads when it replays
        // "requestTestNetwork" and "verifyDevice". Calling this method changes what those replays
        // send.
        publicKey2 = WalletApplication.wallet.getAccountId();
        dataHandler = callback;
        // The address comes from the wallet, not from the stellarId parameter.
        String url = "https://api.example/api/wallet-test/v4.1.0/fund?addr=" + WalletApplication.wallet.getAccountId();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    // Any 2xx reply is reported as a completed deposit. The response body is not
                    // read.
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onResult(true, context.getString(R.string.the_test_pmn_has_deposited_to_your_account));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "requestTestNetwork");
                callback.onResult(false, context.getString(R.string.server_error));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                // This request uses the test token, while the other requests here use the real
                // token.
                params.put("Authorization", preferences.loadTokenTest());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void getKycStatus(KycStatusCallback callback) {
        // The KYC status comes from the federation lookup, keyed by this device's public key.
        String url = "https://api.example/api/wallet/v4.1.0/federation?q=" + AppUtils.getPublicKey();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("MyError", "getKycStatus response : " + response.toString());
                            Gson gson = new Gson();
                            GetKycStatusResult data = gson.fromJson(response.toString(), GetKycStatusResult.class);
                            if (data.getMeta().getSuccess()) {
                                callback.onResult(true, data.getData(), "");
                            } else {
                                callback.onResult(false, null, getLocalizedMessage(data.getMessage()));
                            }
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getKycStatus");
                NetworkResponse response = error.networkResponse;
                // Unlike the other error handlers, this one checks for a missing response before
                // parsing. When networkResponse or its data is null, no callback is made.
                if (response != null && response.data != null) {
                    try {
                        String json = new String(response.data);
                        Gson gson = new Gson();
                        GetKycStatusResult data = gson.fromJson(json, GetKycStatusResult.class);
                        // An error status whose body has meta.success true is reported as success,
                        // the same as a 2xx reply.
                        if (data.getMeta().getSuccess()) {
                            callback.onResult(true, data.getData(), "");
                        } else {
                            callback.onResult(false, null, getLocalizedMessage(data.getMessage()));
                        }
                    } catch (Exception e) {
                        callback.onResult(false, null, context.getString(R.string.server_error));
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Only two locales are ever returned. Any preference other than Persian falls back to en-US.
     */
    public String getLocale() {
        if (preferences.isFa()) {
            return "fa-IR";
        } else {
            return "en-US";
        }
    }

    public void registerDevice(String phoneNumber, boolean isGoogleUser, PhoneLiveCallback callback) {
        // These three fields are saved before the request is queued so
        // handleCommand("registerDevice") can send the same request again. Each call replaces the
        // values from the previous one.
        deviceRegisterCallback = callback;
        fromGoogle = isGoogleUser;
        this.phoneNumber = phoneNumber;
        JSONObject data = new JSONObject();
        try {
            data.put("mobile", phoneNumber);
            data.put("is_from_google", isGoogleUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/wallet/v4.1.0/device/register"
                , data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            // The response uses the wallet envelope: meta.success, a boolean data
                            // flag, and a message.
                            RegisterDeviceRequest data = gson.fromJson(response.toString(), RegisterDeviceRequest.class);
                            // Success requires both meta.success and a true data flag. If either
                            // is false, the call fails with the server's localized message. The
                            // third argument always matches the first.
                            if (data.getMeta().getSuccess()) {
                                if (data.getData()) {
                                    callback.onResult(true, "", true);
                                } else {
                                    callback.onResult(false, getLocalizedMessage(data.getMessage()), false);
                                }
                            } else {
                                callback.onResult(false, getLocalizedMessage(data.getMessage()), false);
                            }


                        } catch (Exception e) {
                            callback.onResult(false, context.getString(R.string.server_error), false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "registerDevice");
                try {
                    // The error body uses the same envelope as a 2xx reply. A parseable error
                    // status with meta.success and data true is therefore still reported as
                    // success.
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    RegisterDeviceRequest data = gson.fromJson(json, RegisterDeviceRequest.class);
                    if (data.getMeta().getSuccess()) {
                        if (data.getData()) {
                            callback.onResult(true, "", true);
                        } else {
                            callback.onResult(false, getLocalizedMessage(data.getMessage()), false);
                        }
                    } else {
                        callback.onResult(false, getLocalizedMessage(data.getMessage()), false);
                    }
                } catch (Exception e) {
                    callback.onResult(false, context.getString(R.string.server_error), false);
                }
            }
        }) {

            // No Authorization header is sent on this request, unlike the invitation and KYC
            // calls. It does send registry-key.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    public void registerInvitationCode(String invitationCode, RegisterInvitationCodeCallback callback) {
        JSONObject data = new JSONObject();
        try {
            // The put cannot throw here because the key is a literal and the value is a String.
            data.put("invitation_code", invitationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/wallet/v4.1.0/device/register/invitation"
                , data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            RegisterInvitationCodeResponse data = gson.fromJson(response.toString(), RegisterInvitationCodeResponse.class);
                            if (data.getMeta().getSuccess()) {
                                // On acceptance, the second and fourth arguments are empty and the
                                // third carries the server data.
                                callback.submitInvitaionCodeCallback(true, "", data.getData(), "");
                            } else {
                                // When the server rejects the code, its localized message goes in
                                // the second argument and the fourth stays empty.
                                callback.submitInvitaionCodeCallback(false, getLocalizedMessage(data.getMessage()), null, "");
                            }
                        } catch (Exception e) {
                            // When parsing fails, the second argument is null and the generic
                            // error goes in the fourth argument. Callers must check both slots for
                            // a message.
                            callback.submitInvitaionCodeCallback(false, null, null, context.getString(R.string.server_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "registerInvitationCode");
                try {
                    // A missing response (null networkResponse) throws here and ends in the catch
                    // below, with the generic error in the fourth argument.
                    String json = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    RegisterInvitationCodeResponse data = gson.fromJson(json, RegisterInvitationCodeResponse.class);
                    if (data.getMeta().getSuccess()) {
                        callback.submitInvitaionCodeCallback(true, "", data.getData(), "");
                    } else {
                        callback.submitInvitaionCodeCallback(false, getLocalizedMessage(data.getMessage()), null, "");
                    }
                } catch (Exception e) {
                    callback.submitInvitaionCodeCallback(false, null, null, context.getString(R.string.server_error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                params.put("Authorization", preferences.loadTokenReal());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    // Repeats the request that belongs to the given command with its stored arguments
    @Override
    public void handleCommand(String command) {
        // Each case replays a call using the arguments last saved in fields. A field that was
        // never set is still null or false, and that default value is what gets sent. An unknown
        // command does nothing.
        switch (command) {
            case "registerDevice":
                registerDevice(phoneNumber, fromGoogle, deviceRegisterCallback);
                break;
            case "verifyDevice":
                verifyDevice(preferences.getRefreshtoken(), publicKey, publicKey2, merchantCallback);
                break;
            case "sendKYCData":
                registerUser(commercialFlag, AppUtils.getPublicKey(), assetListener);
                break;
            case "checkStellarId":
                checkStellarId(stellarId, balanceListener);
                break;
            case "checkUserName":
                checkUserName(userName, userNameCallback);
                break;
            case "getTokenForMPL":
                getTokenForMpl(mplStellarId, amount, merchantId, countryCode, mplType, tokenCallback, mplPhone);
                break;
            case "requestTestNetwork":
                // The replay passes publicKey2 as the stellarId argument. requestTestNetwork then
                // reads the account id from the wallet again, so the outcome rests only on the
                // wallet and dataHandler. The verifyDevice case above also reads publicKey2, so it
                // sees the value the latest requestTestNetwork call stored.
                requestTestNetwork(publicKey2, dataHandler);
                break;
            case "confirmForMPL":
                confirmForMpl(code, countryCode, listener, gateway, category);
                break;
            case "getVersion":
                checkVersion(versionCallback, debugEnabled);
                break;
            case "getKYCInformation":
                getKycInformation(kycInformationRequest);
                break;
            case "editKYCData":
                editKycData(requestBody, countryCode, certificateCallback);
                break;
        }
    }

    /**
     * Every command listed here ends the process with exit status 1. Cases without a break run on
     * into the next System.exit, so each listed name reaches an exit call. A command not listed
     * returns without effect.
     */
    @Override
    public void handleCommandError(String command) {
        switch (command) {
            case "requestNonce":
            case "registerDevice":
                System.exit(1);
            case "requestNonceTest":
            case "verifyDevice":
                System.exit(1);
            case "sendKYCData":
                System.exit(1);
            case "registerDeviceTest":
            case "checkStellarId":
                System.exit(1);
            case "verifyDeviceTest":
            case "checkUserName":
                System.exit(1);
            case "sendKYCDataTest":
            case "updateFederationOwner":
                System.exit(1);
            case "getTokenForMPL":
                System.exit(1);
            case "resolveAddressCalrerex":
                System.exit(1);
            case "requestTestNetwork":
                System.exit(1);
            case "confirmForMPL":
                System.exit(1);
            case "getVersion":
                System.exit(1);
            case "getKYCInformation":
                System.exit(1);
            case "editKYCData":
                System.exit(1);
                break;
        }
    }
}
