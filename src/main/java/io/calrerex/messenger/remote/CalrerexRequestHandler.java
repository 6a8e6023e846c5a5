/*
 * Sends the wallet app's device registration, profile, KYC, payment, invitation and push-token
 * calls to a remote HTTP API, and turns each reply or failure into a call on a callback the caller
 * supplies. Most calls go through one shared Volley queue, with a JSON body and headers built per
 * request. The federation profile calls go through a Retrofit client instead. One shared instance
 * keeps the last arguments of many calls in fields, so when a connection error opens the network
 * dialog, positiveClicked can send the same call again and negativeClicked ends the process.
 * Tokens, activation codes, the phone number and stored ids come from SharedPreferencesHandler,
 * and several bodies pass through PublicMethods.encryption before they are sent.
 */
package io.calrerex.messenger.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.aghabalaee.siavash.rsa_string.util.Base64;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.BambooConsts;
import io.calrerex.messenger.helpers.PublicMethods;
import io.calrerex.messenger.helpers.curve.StellarSigner;
import io.calrerex.messenger.helpers.kyc_holders.BankResult;
import io.calrerex.messenger.helpers.kyc_holders.BranchResult;
import io.calrerex.messenger.helpers.kyc_holders.Country;
import io.calrerex.messenger.interfaces.DialogButtonsManager;
import callbacks.InvitationCallback;
import io.calrerex.messenger.interfaces.SendInvitationCallback;
import io.calrerex.messenger.models.FieldTO;
import io.calrerex.messenger.models.KYCTo;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.remote.CalrerexInterfaces.AddTrackingCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.BankCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.BranchCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.ConfirmMplCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.CountryCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.DecAesCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.EncFileCallBanck;
import io.calrerex.messenger.remote.CalrerexInterfaces.File2MemoCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.IAddIDCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.ICheckUserName;
import io.calrerex.messenger.remote.CalrerexInterfaces.IGetEditDataCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.IGetVerificationState;
import io.calrerex.messenger.remote.CalrerexInterfaces.IResendResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.ISendKYCDataResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.ISubmitEditData;
import io.calrerex.messenger.remote.CalrerexInterfaces.IUpdateCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.IVerificationResponse;
import io.calrerex.messenger.remote.CalrerexInterfaces.JsonCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.KycDataCallBack;
import io.calrerex.messenger.remote.CalrerexInterfaces.MemoCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.MplTokenCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.RegisterDeviceCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestKycCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.RequestNonceCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.TestTokenCallback;
import io.calrerex.messenger.remote.CalrerexInterfaces.VerifyDeviceCallback;
import io.calrerex.messenger.views.MyDialogNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.stellar.sdk.KeyPair;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements DialogButtonsManager so MyDialogNetwork can report which button was pressed, together
 * with the action string given to showDialog. Those action strings are the method names matched in
 * positiveClicked and negativeClicked, so renaming a method means changing its showDialog string
 * and both switch cases as well.
 */
public class CalrerexRequestHandler implements DialogButtonsManager {

    /**
     * Every Volley request built here is added to this one queue. Volley runs the listeners and
     * error listeners on the main thread once a reply or a failure arrives, so callbacks may touch
     * UI directly.
     */
    private RequestQueue mRequestQueue;

    /**
     * The Context from the first getInstance call. It is used for string resources, the Android
     * ID, the app version and the network dialog for the life of the shared instance.
     */
    private final Context ctx;
    /**
     * The last arguments passed to registerDevice, verifyDevice, checkUserName, sendKYCData,
     * checkStellarId and the related calls. They are kept so positiveClicked can send the same
     * request again, and each new call of those methods overwrites them. nonce is shared by
     * several methods, so a replay always uses whichever nonce was stored last.
     */
    private String phone, nationalCod, activationCode, publicKey, calrerexName,nonce,stellarId;
    /**
     * Opened with a method name when that call fails for lack of a connection. Its buttons come
     * back to this class through positiveClicked and negativeClicked.
     */
    private MyDialogNetwork myDialogNetwork;
    /**
     * Each of these callback fields is saved by the matching request method and handed back
     * unchanged when positiveClicked replays that request.
     */
    private RegisterDeviceCallback registerDeviceCallback;
    private VerifyDeviceCallback verifyDeviceCallback;
    private RequestNonceCallback requestNonceCallback;
    private TestTokenCallback testTokenCallback;
    private ICheckUserName iCheckUserName;
    private ISendKYCDataResponse iSendKYCDataResponse;
    private ConfirmMplCallback confirmMplCallback;
    private MplTokenCallback mplTokenCallback;
    /**
     * The JSONObject last given to sendKYCData, sendKYCDataTest, editKYCData or sendCodeToEmail.
     * The first three add keys to this same object, so a replay sends it with those keys already
     * present, and put simply replaces them with the same values.
     */
    private JSONObject json;
    /**
     * Callback of updatefederationOwner, kept so its dialog can replay the call.
     */
    private SendInvitationCallback callback;
    private KycDataCallBack kycDataCallBack;
    /**
     * Arguments of getTokenForMPL and confirmForMPL, kept for replay. paymentType is stored but is
     * never written into a request body.
     */
    private String orderId,paymentType,amount,code,encData;
    /**
     * Callback of getVersion, kept for replay from the network dialog.
     */
    private IUpdateCallback updateCallback;

    /**
     * Preference store read while building bodies and headers: live and test tokens, activation
     * codes, the phone number, the national code and the stored ids.
     */
    private final SharedPreferencesHandler memory;

    /**
     * Private, so getInstance is the only way to get a handler, and the queue, store and dialog
     * are created once per instance.
     */
    private CalrerexRequestHandler(Context context) {
        this.ctx = context;
        // The queue is built on the application context and uses the HTTP stack returned by
        // ServerOverride.volleyStack, so every Volley call below goes through that stack.
        mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext(), app.network.ServerOverride.volleyStack());
        memory = new SharedPreferencesHandler(ctx);
        // Passing this as the button listener ties each dialog action back to positiveClicked and
        // negativeClicked in this class.
        myDialogNetwork = new MyDialogNetwork(ctx,this);
    }

    /**
     * The shared instance. It is created lazily and never reset, so the fields above outlive any
     * single screen.
     */
    private static CalrerexRequestHandler requestHandler;

    /**
     * Creates the handler on the first call and returns that same object afterwards. A Context
     * passed on a later call is ignored, so strings and dialogs always use the Context of the
     * first caller.
     */
    public static CalrerexRequestHandler getInstance(Context context) {
        if (requestHandler == null) {
            requestHandler = new CalrerexRequestHandler(context);
        }
        return requestHandler;
    }

    /**
     * Posts the phone number and national id to the live register_device endpoint. The device is
     * identified by its Android ID in the registry-key header, not by a token. The arguments are
     * stored first so the network dialog can send the same request again.
     */
    public void registerDevice(String phone, String nationalCod, final RegisterDeviceCallback callback) {
        this.registerDeviceCallback = callback;
        this.phone = phone;
        this.nationalCod = nationalCod;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("mobile", phone);
            requestBody.put("national_id", nationalCod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/register_device", requestBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without results, or whose results is anything other than added, produces
                // no callback. On added, the phone number is saved before the callback runs, so
                // later calls such as getTokenForMPL and updateFcmToken can read it from
                // preferences.
                if (response.has("results")) {
                    try {
                        String results = response.getString("results");
                        String code = null;
                        if (results.equals("added")) {
                            memory.savePhoneNumber(phone);
                            // Callback arguments: results ("added"), a null code, true, -1 as the
                            // error code and a null message.
                            callback.checkRegisterDeviceResult(results, code, true, -1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached only when results exists but can't be read as a string. It
                        // reports PARSING_DATA_ERROR_CODE.
                        callback.checkRegisterDeviceResult(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the failure first. sopError copes with a missing response, so it is called
                // before any checks.
                sopError(error, "registerDevice");
                // A reply body is inspected first whenever the server sent one. The Volley type
                // checks further down only apply when no body arrived, as on a timeout or when the
                // device is offline.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        // A 500 maps to server_error whatever the body says. Other statuses are
                        // matched on results: shahkar, error and empty each have their own
                        // message. Any other value, a body without results, or a body that is not
                        // JSON produces no callback.
                        if (error.networkResponse.statusCode == 500) {
                            callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.server_error));
                        } else {
                            if (jsonObject.has("results")) {
                                String results = jsonObject.getString("results");
                                if (results.equals("shahkar")) {
                                    callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.this_phone_does_not_belong_to_this_national_code));
                                } else if (results.equals("error")) {
                                    callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.server_error));
                                } else if (results.equals("empty")) {
                                    callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.enter_all_data));
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                }  else if (error instanceof TimeoutError) {
                    // Timeout errors carry no response, so they reach this branch and report
                    // TIME_OUT_ERROR_CODE instead of an HTTP status.
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    // The callback is told first, then the dialog opens with this method's name,
                    // so a positive click calls registerDevice again with the saved phone,
                    // national code and callback.
                    myDialogNetwork.showDialog("registerDevice");
                }
            }
        }) {
            // Sent at request time. The registry-key header ties the call to this device's Android
            // ID, and no Authorization header is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("registry-key", PublicMethods.getAndroidID(ctx));
                return headers;
            }
        };

        // An initial timeout of 0 ms and zero retries: Volley sends the request once and never
        // repeats it by itself. Any repeat happens only through the network dialog.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }


    /**
     * Sends the activation code and the user's public key to the live verify_device endpoint. On
     * success the server answers with a token and its own public key, which the callback passes on
     * to the caller.
     */
    public void verifyDevice(String activationCode, String publicKey, final VerifyDeviceCallback callback) {
        this.activationCode = activationCode;
        this.publicKey = publicKey;
        this.verifyDeviceCallback = callback;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("registry_code", activationCode);
            requestBody.put("public_user", publicKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/verify_device", requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All three keys must be present and results must equal verified. Anything else,
                // including a JSON read error, produces no callback. The local publicKey declared
                // below holds the server key and shadows the field, so the user key stored for
                // replay stays unchanged.
                if (response.has("results") && response.has("token") && response.has("public_server")) {
                    String results = null;
                    try {
                        results = response.getString("results");
                        String token = response.getString("token");
                        String publicKey = response.getString("public_server");
                        if (results.equals("verified")) {
                            // Callback arguments: results, token, server public key, a null fourth
                            // slot, true, -1 and a null message.
                            callback.checkVerifyDeviceResult(results, token, publicKey, null, true, -1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "verifyDevice");
                // As in registerDevice, a body from the server decides the message, and the Volley
                // type checks run only when no body came back.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(error.networkResponse.data));
                        // blocked, error, empty, expired and not_verified each map to their own
                        // string, reported with the HTTP status. Other values, or a body that is
                        // not JSON, produce no callback.
                        if (jsonObject.has("results")) {
                            String results = jsonObject.getString("results");
                            if (results.equals("blocked")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.you_are_blocked_please_try_again_later));
                            } else if (results.equals("error")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.server_error));
                            } else if (results.equals("empty")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.enter_all_data));
                            } else if (results.equals("expired")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.your_code_is_expired));
                            } else if (results.equals("not_verified")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.notverified));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (error instanceof TimeoutError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    // After the callback, the dialog can replay verifyDevice with the stored
                    // activation code, public key and callback.
                    myDialogNetwork.showDialog("verifyDevice");
                }
            }
        }) {
            // Identified by the Android ID, like registerDevice. No token exists in this request
            // either.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("registry-key", PublicMethods.getAndroidID(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Asks the live request_nonce endpoint for a fresh nonce, sending the stored live activation
     * code and authorised by the stored live token. Several calls below, such as sendKYCData and
     * getTokenForMPL, take a nonce as an argument.
     */
    public void requestNonce(final RequestNonceCallback callback) {
        this.requestNonceCallback = callback;
        JSONObject requestBody = new JSONObject();
        try {
            // Reads the activation code at call time, so whatever was saved most recently is sent.
            requestBody.put("registry_code", memory.loadActivationCodeReal());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/request_nonce", requestBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only results equal to added, with a nonce present, reaches the callback, which
                // gets the nonce and true. Any other reply is dropped without a callback.
                if (response.has("results") && response.has("nonce")) {
                    String results = null;
                    try {
                        results = response.getString("results");
                        String nonce = response.getString("nonce");
                        if (results.equals("added")) {
                            callback.checkRequestNonceCallback(nonce, true, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "requestNonce");

                // Any error body that parses as JSON maps to server_error, whatever its results
                // value. A body that is not JSON produces no callback.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if (jsonObject.has("results")) {
                            String results = jsonObject.getString("results");
                            if (results.equals("error")) {
                                callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));
                            } else {
                                callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));

                            }
                        } else {
                            callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    callback.checkRequestNonceCallback(null, false, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkRequestNonceCallback(null, false, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.connection_error));
                    // Opens the dialog so a positive click calls requestNonce again with the saved
                    // callback.
                    myDialogNetwork.showDialog("requestNonce");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Authorization carries the stored live token exactly as saved. platform-version
                // comes from PublicMethods.getAppVersion.
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }


    /**
     * Looks up a name on the federation endpoint with type=name. The name gets a star and the
     * service domain appended, so a name of ali is queried with that suffix after it. The name and
     * callback are stored for replay.
     */
    public void checkUserName(String calrerexId, ICheckUserName callback) {
        this.iCheckUserName = callback;
        this.calrerexName = calrerexId;

        // calrerexId is appended without URL encoding. Characters such as &, #, * or spaces would
        // change the query.
        String requestUrl = "https://api.wallet.example/wallet/api/v2.0.0/federation?type=name&q=" + calrerexId + "*wallet.example";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with id means the name resolved, and only the id is returned. Otherwise
                // the reply must carry both code and message, and a missing one throws into the
                // catch, which reports PROCESS DATA ERROR. Both successful paths pass true.
                try {
                    String id, code, message;
                    if (response.has("id")) {
                        id = response.getString("id");
                        code = null;
                        message = null;
                    } else {
                        id = null;
                        code = response.getString("code");
                        message = response.getString("message");
                    }
                    callback.checkUserNameResult(id, code, message, true, -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.checkUserNameResult(null, null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "checkUserName");
                try {
                    // A 404 means the name was not found. It is reported with the account_is_ok
                    // message, success false, error code 0 and the status as the code string, for
                    // example "404".
                    if (error.networkResponse.statusCode == 404) {
                        callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.account_is_ok));
                    } else if (error instanceof TimeoutError) {
                        callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.server_error));

                    } else if (error instanceof ServerError) {
                        callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.server_error));

                    } else if (error instanceof NetworkError) {
                        callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.connection_error));
                        myDialogNetwork.showDialog("checkUserName");
                    }
                } catch (Exception e) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        // Sent once with no automatic retry, as every Volley request in this class is.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }


    /**
     * Registers the user's KYC fields with the live register endpoint. It fills in the registry
     * code and nonce, encrypts the whole object and posts it, then reports the mobile code, the
     * mail code and the results string.
     */
    public void sendKYCData(JSONObject json, String nonce, ISendKYCDataResponse callBack) {
        this.json = json;
        this.nonce = nonce;
        this.iSendKYCDataResponse = callBack;

        try {
            // These keys are written into the caller's own JSONObject, so the caller sees them
            // afterwards. emailac and resend are sent as empty strings on this call. A replay with
            // the same object rewrites the same values.
            json.put("registry_code", memory.loadActivationCodeReal());
            json.put("nonce", nonce);
            json.put("emailac", "");
            json.put("resend", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PublicMethods.encryption turns the filled object, together with the preference store,
        // into the body that is actually posted. The unencrypted object stays in the json field
        // for replay.
        JSONObject jsonObject = PublicMethods.encryption(json, memory);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/register", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String emailid, phoneid, results;
                    emailid = null;
                    phoneid = null;
                    // mobile code and mail code are each read in a separate try, so either may be
                    // missing and is then passed as null. results is required, and its absence
                    // becomes PROCESS DATA ERROR.
                    try {
                        phoneid = response.getString("mobile code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        emailid = response.getString("mail code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    results = response.getString("results");
                    callBack.sendKYCDataResponse(emailid, phoneid, results, true, -1, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "sendKYCData");

                // Only a 400 is parsed. not_allowed and duplicated each have a message, and other
                // results values produce no callback. A body that is not JSON is reported as
                // server_error with NETWORK_ERROR_CODE.
                if (error.networkResponse != null && error.networkResponse.statusCode ==400) {

                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if (jsonObject.getString("results").equals("not_allowed")) {

                            callBack.sendKYCDataResponse(null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.calrerexIdnot_allowed));

                        } else if (jsonObject.getString("results").equals("duplicated")) {

                            callBack.sendKYCDataResponse(null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.calrerexIdError));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.server_error));

                    }

                } else if (error instanceof NetworkError) {

                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    // Only connection failures open the dialog. A positive click replays
                    // sendKYCData with the stored object, nonce and callback.
                    myDialogNetwork.showDialog("sendKYCData");


                } else {
                    // Every other failure, including timeouts and 5xx replies, is reported as
                    // server_error with NETWORK_ERROR_CODE and without a dialog.
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Asks the version endpoint for the latest Android release details. The body only names the
     * platform, and unlike most calls here no Authorization header is sent, so this works before
     * any token is stored.
     */
    public void getVersion(final IUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/version", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the whole reply under MyError before parsing it.
                Log.i("MyError", "200 "+response.toString());
                try {
                    // description, link, title, version and force_update are all required.
                    // force_update is kept as text, not turned into a boolean, so callers compare
                    // the string. Any missing key gives PROCESS DATA ERROR with
                    // PARSING_DATA_ERROR_CODE.
                    FieldTO tempObject = new FieldTO();
                    tempObject.setDescription(response.getString("description"));
                    tempObject.setLink(response.getString("link"));
                    tempObject.setTitle(response.getString("title"));
                    tempObject.setVersion(response.getString("version"));
                    tempObject.setForce_update(response.getString("force_update"));
                    updateCallback.updateResult(tempObject, true, null, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateCallback.updateResult(null, false, "PROCESS DATA ERROR", BambooConsts.PARSING_DATA_ERROR_CODE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "getVersion");
                // Volley's ClientError extends ServerError, so 4xx replies land in the SERVER
                // ERROR branch. 401 and 403 arrive as AuthFailureError, which none of these
                // branches matches.
                if (error instanceof TimeoutError) {
                    updateCallback.updateResult(null, false, "TIME OUT ERROR", BambooConsts.TIME_OUT_ERROR_CODE);
                } else if (error instanceof ServerError) {
                    updateCallback.updateResult(null, false, "SERVER ERROR", BambooConsts.SERVER_ERROR_CODE);
                } else if (error instanceof NetworkError) {
                    updateCallback.updateResult(null, false, ctx.getString(R.string.connection_error), BambooConsts.NETWORK_ERROR_CODE);
                    myDialogNetwork.showDialog("getVersion");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // This call takes the version from WalletApplication.Companion.getAppVersion,
                // while several others use PublicMethods.getAppVersion. The header map is also
                // logged.
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                Log.i("MyError", ""+headers.toString());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Sends the verification codes typed for mobile and email through the Retrofit federation
     * client instead of Volley. The id goes out under the kuknosid key. No field stores these
     * arguments, and no dialog is opened, so this call can't be replayed from positiveClicked.
     */
    public void sendVerificationCodes(String calrerexId, String cellphoneAc, String emailAc, final IVerificationResponse callback) {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("kuknosid", calrerexId);
            params.put("cellphoneac", cellphoneAc);
            params.put("emailac", emailAc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new service proxy is created from the shared federation Retrofit instance on each
        // call. enqueue runs the call in the background and later calls exactly one of the two
        // methods below.
        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        Call<ResponseBody> responseBodyCall = api.sendVerificationCodes(params);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            String file = null;
                            try {
                                // The body is read before the status is checked. Any exception
                                // while reading or parsing falls through to the catches and
                                // becomes PROCESS DATA ERROR with PARSING_DATA_ERROR_CODE.
                                file = response.body().string();
                                // 200 and 201 both count as success. The results string is passed
                                // back unchanged with true and -1.
                                if (response.code() == 200 || response.code() == 201) {
                                    JSONObject jsonObject = new JSONObject(file);
                                    System.out.println(jsonObject.toString());
                                    try {
                                        try {
                                            System.out.println(jsonObject.toString());
                                            String results = jsonObject.getString("results");
                                            callback.getVerificatoinResponse(results, true, -1, null);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.getVerificatoinResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.getVerificatoinResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                    }
                                } else if (response.code() == 500) {
                                    callback.getVerificatoinResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else if (response.code() == 401) {
                                    callback.getVerificatoinResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else {
                                    callback.getVerificatoinResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.getVerificatoinResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            callback.getVerificatoinResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Retrofit calls onFailure when no HTTP reply was obtained. An IOException
                        // becomes NETWORK ERROR with NETWORK_ERROR_CODE, and no dialog is shown
                        // for these federation calls.
                        if (t instanceof IOException) {
                            callback.getVerificatoinResponse(null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");
                        }
                    }
                });


    }

    /**
     * Sends id together with calrerexId through the federation client. Status and failure handling
     * are the same as in sendVerificationCodes.
     */
    public void addID(String id, String calrerexId, final IAddIDCallback callback) {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {
            // The account id goes under kuknosid and the new id under id, which are the same key
            // names the other federation calls use.
            params.put("kuknosid", calrerexId);
            params.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        Call<ResponseBody> responseBodyCall = api.addID(params);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            String file = null;

                            try {
                                file = response.body().string();
                                if (response.code() == 200 || response.code() == 201) {
                                    JSONObject jsonObject = new JSONObject(file);
                                    System.out.println(jsonObject.toString());
                                    try {
                                        try {
                                            System.out.println(jsonObject.toString());
                                            String results = jsonObject.getString("results");
                                            // The server's results string is passed through as it
                                            // is, with true and -1 as the error code.
                                            callback.getAddIdResponse(results, true, -1, null);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.getAddIdResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.getAddIdResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                    }
                                } else if (response.code() == 500) {
                                    callback.getAddIdResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else if (response.code() == 401) {
                                    callback.getAddIdResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else {
                                    callback.getAddIdResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.getAddIdResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.getAddIdResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof IOException) {
                            callback.getAddIdResponse(null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");

                        }

                    }
                });


    }

    /**
     * Fetches the profile for editing through the Retrofit federation client and turns the reply
     * into a KYCTo, the same type that submitEditData sends back.
     */
    public void getEditData(String calrerexId, final IGetEditDataCallback callback) {
        String groupUrl = String.format("https://api.wallet.example/wallet/api/v2.0.0/v1/federation/?type=kyc", calrerexId);

        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        // The built URL and the id are both handed to the interface method, which decides how they
        // go into the request.
        Call<ResponseBody> responseBodyCall = api.getEditData(groupUrl, calrerexId);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        JSONObject jsonObject;
                        String file = null;
                        try {
                            file = response.body().string();
                            if (response.code() == 200 || response.code() == 201) {
                                jsonObject = new JSONObject(file);
                                try {
                                    // Every key read below is required. One missing key sends the
                                    // whole result to PROCESS DATA ERROR, so callers never receive
                                    // a partly filled KYCTo.
                                    KYCTo kycTo = new KYCTo();
                                    kycTo.setNationalCode(jsonObject.getString("NationalID"));
                                    kycTo.setMobileNumber(jsonObject.getString("Mobile"));
                                    kycTo.setLastname(jsonObject.getString("LastName"));
                                    // Drops the "*wallet.example" domain (15 characters) of
                                    // calrerex_address, the domain checkUserName writes. A value
                                    // shorter than 15 characters throws here, and the catch
                                    // reports it as a parsing error.
                                    kycTo.setCalrerexId(jsonObject.getString("calrerex_address").substring(0, jsonObject.getString("calrerex_address").length() - 15));
                                    kycTo.setFirstname(jsonObject.getString("FirstName"));
                                    kycTo.setEmail(jsonObject.getString("Email"));
                                    kycTo.setAccountID(jsonObject.getString("AccountID"));
                                    // KYCLevel is kept as the string from the reply. No numeric
                                    // parsing is done here.
                                    kycTo.setKycLevel(jsonObject.getString("KYCLevel"));
                                    // Success passes the filled KYCTo with true and -1 as the
                                    // error code.
                                    callback.getEditDataResponse(kycTo, true, -1, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.getEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }
                            } else if (response.code() == 500) {
                                callback.getEditDataResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else if (response.code() == 401) {
                                callback.getEditDataResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else {
                                callback.getEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.getEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof IOException) {
                            callback.getEditDataResponse(null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");

                        }

                    }
                });


    }

    /**
     * Sends edited profile fields with forceupdate fixed to "yes". calrerexIdCurrent goes out as
     * current_kuknosid next to kycTo's own kuknosid, so both values reach the server.
     */
    public void submitEditData(String calrerexIdCurrent, KYCTo kycTo, final ISubmitEditData callback) {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {
            // Each value comes from the KYCTo getters at call time, so the object passed in must
            // already hold the edited fields.
            params.put("firstname", kycTo.getFirstname());
            params.put("lastname", kycTo.getLastname());
            params.put("kuknosid", kycTo.getCalrerexId());
            params.put("email", kycTo.getEmail());
            params.put("mobilenumber", kycTo.getMobileNumber());
            params.put("nationalcode", kycTo.getNationalCode());
            params.put("forceupdate", "yes");
            params.put("current_kuknosid", calrerexIdCurrent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        // Sent with the same federation Retrofit client as addID and sendVerificationCodes.
        Call<ResponseBody> responseBodyCall = api.submitEditData(params);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            String file = null;
                            try {
                                file = response.body().string();
                                if (response.code() == 200 || response.code() == 201) {
                                    JSONObject jsonObject = new JSONObject(file);
                                    System.out.println(jsonObject.toString());
                                    try {
                                        try {
                                            System.out.println(jsonObject.toString());
                                            String results = jsonObject.getString("results");
                                            // The results string from the reply is passed through
                                            // unchanged, with true and -1.
                                            callback.getSubmitEditDataResponse(results, true, -1, null);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callback.getSubmitEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.getSubmitEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                    }
                                } else if (response.code() == 500) {
                                    callback.getSubmitEditDataResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else if (response.code() == 401) {
                                    callback.getSubmitEditDataResponse(null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                                } else {
                                    callback.getSubmitEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.getSubmitEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            callback.getSubmitEditDataResponse(null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof IOException) {
                            callback.getSubmitEditDataResponse(null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");
                        }
                    }
                });
    }

    /**
     * Reads the email and mobile verification flags for calrerexId as strings.
     */
    public void getVerificationStatus(String calrerexId, final IGetVerificationState callback) {
        // The id goes into the q parameter with type=status. For example, an id of ali gives
        // q=ali&type=status in the formatted URL.
        String groupUrl = String.format("https://api.wallet.example/wallet/api/v2.0.0/v1/federation/?q=%s&type=status", calrerexId);

        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        Call<ResponseBody> responseBodyCall = api.getVerificationStatus(groupUrl, calrerexId);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        JSONObject jsonObject;
                        String file = null;
                        try {
                            file = response.body().string();
                            if (response.code() == 200 || response.code() == 201) {
                                jsonObject = new JSONObject(file);
                                try {
                                    // Both flags are read as strings, so callers compare their
                                    // text rather than a boolean. A missing flag throws and is
                                    // reported as PROCESS DATA ERROR.
                                    String emailVerified = jsonObject.getString("email verified");
                                    String mobileVerified = jsonObject.getString("mobile verified");
                                    // The callback takes the mobile flag first and the email flag
                                    // second, the reverse of the order in which they are read
                                    // above.
                                    callback.getVerificationStatus(mobileVerified, emailVerified, true, -1, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.getVerificationStatus(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }

                            } else if (response.code() == 500) {
                                callback.getVerificationStatus(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else if (response.code() == 401) {
                                callback.getVerificationStatus(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else {
                                callback.getVerificationStatus(null, null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.getVerificationStatus(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof IOException) {
                            callback.getVerificationStatus(null, null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");
                        }
                    }
                });

    }

    /**
     * Asks the federation service to send the codes again by posting resend=yes with the id under
     * kuknosid.
     */
    public void resendData(String calrerexId, final IResendResponse callback) {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("kuknosid", calrerexId);
            params.put("resend", "yes");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ICalrerexPublicRequest api = RetrofitClientInstance.getRetrofitInstanceFederation().create(ICalrerexPublicRequest.class);
        Call<ResponseBody> responseBodyCall = api.resendData(params);
        responseBodyCall.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        String file = null;
                        try {
                            file = response.body().string();
                            if (response.code() == 200 || response.code() == 201) {
                                JSONObject jsonObject = new JSONObject(file);
                                System.out.println(jsonObject.toString());



                                try {
                                    System.out.println(jsonObject.toString());
                                    // Unlike sendKYCData, a missing mail code or mobile code stays
                                    // an empty string rather than null, so the callback can't tell
                                    // a missing key from an empty one.
                                    String mailCode = "";
                                    String mobileCode = "";
                                    try {
                                        mailCode = jsonObject.getString("mail code");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        mobileCode = jsonObject.getString("mobile code");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Success passes the mail code first and the mobile code
                                    // second, with true and -1.
                                    callback.resendesponse(mailCode, mobileCode, true, -1, null);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.resendesponse(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                                }


                            } else if (response.code() == 500) {
                                callback.resendesponse(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else if (response.code() == 401) {
                                callback.resendesponse(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                            } else {
                                callback.resendesponse(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.resendesponse(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (t instanceof IOException) {
                            callback.resendesponse(null, null, false, BambooConsts.NETWORK_ERROR_CODE, "NETWORK ERROR");
                        }

                    }
                });
    }

    /**
     * Asks the test host's fund endpoint to credit the given public key, authorised by the stored
     * test token. The key is appended to the addr parameter as it is. The key and callback are
     * stored for replay.
     */
    public void requestTestNetwork(String publicKey, final TestTokenCallback callback) {
        this.publicKey = publicKey;
        this.testTokenCallback = callback;

        String requestUrl = "https://api-test.wallet.example/wallet/api/v2.0.0/fund/?addr=" + publicKey;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any 2xx reply counts as success whatever its body, and it always yields the
                // deposited message.
                callback.checkRequestCallback(true, ctx.getString(R.string.the_test_pmn_has_deposited_to_your_account));
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A 400 means the account was already funded. Other failures map by Volley type,
                // and anything unmatched falls back to SERVER ERROR, so every failure produces
                // exactly one callback. This method does not call sopError.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    callback.checkRequestCallback(false, ctx.getString(R.string.Your_account_has_already_been_charged));
                } else if (error instanceof TimeoutError) {
                    callback.checkRequestCallback(false, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkRequestCallback(false, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkRequestCallback(false, ctx.getString(R.string.connection_error));
                    // A positive click replays requestTestNetwork with the stored publicKey, which
                    // verifyDevice and verifyDeviceTest also write.
                    myDialogNetwork.showDialog("requestTestNetwork");

                } else {
                    callback.checkRequestCallback(false, "SERVER ERROR");


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Uses the test token, matching the test host this call goes to.
                headers.put("Authorization", memory.loadTokenTest());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        mRequestQueue.add(request);
    }

    /**
     * Test-host version of registerDevice. The success reply must carry a code, which is passed
     * back in the first callback slot with null in the second, the reverse of the live method,
     * which puts results first.
     */
    public void registerDeviceTest(String phone, String nationalCod, final RegisterDeviceCallback callback) {
        this.phone = phone;
        this.nationalCod = nationalCod;
        this.registerDeviceCallback = callback;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("mobile", phone);
            requestBody.put("national_id", nationalCod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api-test.wallet.example/wallet/api/v2.0.0/register_device", requestBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Without a code key nothing is reported. results must also be present and equal
                // to added, and the phone number is saved before the callback.
                if (response.has("code")) {
                    try {
                        String results = response.getString("results");
                        String code = response.getString("code");
                        if (results.equals("added")) {
                            memory.savePhoneNumber(phone);
                            callback.checkRegisterDeviceResult(code, null, true, -1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.checkRegisterDeviceResult(null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "registerDeviceTest");

                // Unlike registerDevice there is no special case for 500: any JSON body is matched
                // only on its results value, and other values give no callback.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if (jsonObject.has("results")) {
                            String results = jsonObject.getString("results");
                            if (results.equals("shahkar")) {
                                callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.this_phone_does_not_belong_to_this_national_code));
                            } else if (results.equals("error")) {
                                callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.server_error));
                            } else if (results.equals("empty")) {
                                callback.checkRegisterDeviceResult(null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.enter_all_data));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkRegisterDeviceResult(null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    // Opens the dialog under the test action name, so a replay goes back to the
                    // test host.
                    myDialogNetwork.showDialog("registerDeviceTest");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("registry-key", PublicMethods.getAndroidID(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Test-host copy of verifyDevice, with the same body, the same success rule and the same
     * mapping from results to messages. Replays use the verifyDeviceTest action.
     */
    public void verifyDeviceTest(String activationCode, String publicKey, final VerifyDeviceCallback callback) {
        this.activationCode = activationCode;
        this.publicKey = publicKey;
        this.verifyDeviceCallback = callback;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("registry_code", activationCode);
            requestBody.put("public_user", publicKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api-test.wallet.example/wallet/api/v2.0.0/verify_device", requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same rule as the live method: results, token and public_server must all be
                // present, and results must be verified.
                if (response.has("results") && response.has("token") && response.has("public_server")) {
                    String results = null;
                    try {
                        results = response.getString("results");
                        String token = response.getString("token");
                        String publicKey = response.getString("public_server");
                        if (results.equals("verified")) {
                            callback.checkVerifyDeviceResult(results, token, publicKey, null, true, -1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "verifyDeviceTest");

                try {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        String s = new String(error.networkResponse.data, "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The mapping from results values to messages is the same as in verifyDevice,
                // including no callback for unknown values.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if (jsonObject.has("results")) {
                            String results = jsonObject.getString("results");
                            if (results.equals("blocked")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.you_are_blocked_please_try_again_later));
                            } else if (results.equals("error")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.server_error));
                            } else if (results.equals("empty")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.enter_all_data));
                            } else if (results.equals("expired")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.your_code_is_expired));
                            } else if (results.equals("not_verified")) {
                                callback.checkVerifyDeviceResult(null, null, null, null, false, error.networkResponse.statusCode, ctx.getString(R.string.notverified));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkVerifyDeviceResult(null, null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("verifyDeviceTest");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("registry-key", PublicMethods.getAndroidID(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Test-host version of requestNonce. It sends the stored test activation code and authorises
     * with the test token.
     */
    public void requestNonceTest(final RequestNonceCallback callback) {
        this.requestNonceCallback = callback;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("registry_code", memory.loadActivationCodeTest());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api-test.wallet.example/wallet/api/v2.0.0/request_nonce", requestBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("results") && response.has("nonce")) {
                    String results = null;
                    try {
                        results = response.getString("results");
                        String nonce = response.getString("nonce");
                        if (results.equals("added")) {
                            callback.checkRequestNonceCallback(nonce, true, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "requestNonceTest");

                // Every JSON error body maps to server_error. A body that is not JSON gives no
                // callback.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        if (jsonObject.has("results")) {
                            String results = jsonObject.getString("results");
                            if (results.equals("error")) {
                                callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));
                            } else {
                                callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));

                            }
                        } else {
                            callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.server_error));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (error instanceof TimeoutError) {
                    callback.checkRequestNonceCallback(null, false, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkRequestNonceCallback(null, false, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkRequestNonceCallback(null, false, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("requestNonceTest");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenTest());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Test-host version of sendKYCData. It adds the same four keys to the caller's object, using
     * the test activation code, and encrypts with PublicMethods.encryptionTest instead of
     * encryption.
     */
    public void sendKYCDataTest(JSONObject json, String nonce, ISendKYCDataResponse callBack) {
        this.json = json;
        this.nonce = nonce;
        this.iSendKYCDataResponse = callBack;

        try {
            json.put("registry_code", memory.loadActivationCodeTest());
            json.put("nonce", nonce);
            json.put("emailac", "");
            json.put("resend", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = PublicMethods.encryptionTest(json, memory);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api-test.wallet.example/wallet/api/v2.0.0/register", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String emailid, phoneid, results;
                    // Prints the raw reply to standard output before reading the codes.
                    System.out.println(response.toString());
                    emailid = null;
                    phoneid = null;
                    try {
                        phoneid = response.getString("mobile code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        emailid = response.getString("mail code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in the live method, the two codes are optional and results is required.
                    results = response.getString("results");
                    callBack.sendKYCDataResponse(emailid, phoneid, results, true, -1, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "sendKYCDataTest");

                try {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        String s = new String(error.networkResponse.data, "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // 400 bodies are not parsed here. A 4xx arrives as ClientError, a subclass of
                // ServerError, and is reported as SERVER ERROR.
                if (error instanceof TimeoutError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");

                } else if (error instanceof NetworkError) {

                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("sendKYCDataTest");


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenTest());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Queries the federation endpoint with type=id to see whether an account id is known. The id
     * is appended to the query unencoded.
     */
    public void checkStellarId(String stellarId, ICheckUserName callback) {
        this.stellarId = stellarId;
        this.iCheckUserName = callback;

        String requestUrl = "https://api.wallet.example/wallet/api/v2.0.0/federation?";
        requestUrl += "type=id&q=" + stellarId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the reply. The body is otherwise not read.
                Log.i("====>","200 "+response.toString());
                String id, code, message;
                id = "";
                code = "200";
                message = "";
                // Any successful reply is reported with an empty id, code "200" and an empty
                // message. That differs from checkUserName, which returns the id from the reply.
                callback.checkUserNameResult(id, code, message, true, -1, null);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "checkStellarId");
                // A 404 is reported with the literal message "ok", success false and the code
                // string "404".
                if (error.networkResponse.statusCode == 404) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "ok");
                } else if (error instanceof TimeoutError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("checkStellarId");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Always uses the live token, even though other lookups choose the token with
                // PublicMethods.isLive.
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Requests a payment token from mpl/get_token for the given amount, order and code. Every
     * argument is stored first so the dialog can replay the call.
     */
    public void getTokenForMPL(String amount, String paymentType, String orderId, String nonce, MplTokenCallback mplTokenCallback,String code) {
        this.amount = amount;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.nonce = nonce;
        this.code = code;
        this.mplTokenCallback = mplTokenCallback;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nonce", nonce);
            // The phone number saved by registerDevice and the live activation code are read when
            // the body is built.
            jsonObject.put("MobileNo", memory.loadPhoneNumber());
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("code", code);
            jsonObject.put("amount", amount);
            // PaymentType is always sent as "1". The paymentType argument only ends up in the
            // field that positiveClicked reads.
            jsonObject.put("PaymentType", "1");
            jsonObject.put("OrderId", orderId);
            // public carries the id from getstellarID in the preference store, not the wallet
            // account id that other KYC calls use.
            jsonObject.put("public", memory.getstellarID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is encrypted with PublicMethods.encryption and the result is the body that is
        // posted.
        JSONObject json = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/mpl/get_token", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String message = response.getString("message");
                    String token = response.getString("token");
                    // message, token, exchange_rate and price are all required. The callback also
                    // echoes back the amount and code of the original call, so the caller doesn't
                    // have to keep them.
                    mplTokenCallback.requestCallback(token, true, message, null, response.getString("exchange_rate"),response.getString("price"),amount,code);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any missing field reports main_error with the other slots null.
                    mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.main_error), null, null, null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "getTokenForMPL");
                // Reading statusCode throws when no response arrived, as on a timeout or when
                // offline, and the catch turns that into server_error. So this method does not
                // open the network dialog, even though positiveClicked can replay it.
                try {
                    if (error.networkResponse.statusCode == 400) {
                        JSONObject jsonError = new JSONObject(new String(error.networkResponse.data));
                        // Only bad_amount and disabled have messages. Any other results value on a
                        // 400 produces no callback.
                        if (jsonError.getString("results").equals("bad_amount")) {
                            mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.valueEnteredHigh), null, null, null, null);
                        } else if (jsonError.getString("results").equals("disabled")) {
                            mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.disabledSell), null, null, null, null);
                        }
                    } else {
                        // Every status other than 400 is reported as server_error, whatever the
                        // body says.
                        mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.server_error), null, null, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.server_error), null, null, null, null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                // log the headers without the auth token
                HashMap<String, String> loggedHeaders = new HashMap<>(headers);
                loggedHeaders.remove("Authorization");
                Log.i("mpl",loggedHeaders.toString());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Same request as getTokenForMPL, with code fixed to SKYC and the platform version taken from
     * PublicMethods. The code isn't stored, and positiveClicked has no case for this method.
     */
    public void getTokenForKYC(String amount, String paymentType, String orderId, String nonce, MplTokenCallback mplTokenCallback) {

        this.amount = amount;
        this.paymentType = paymentType;
        this.orderId = orderId;
        this.nonce = nonce;
        this.mplTokenCallback = mplTokenCallback;
        // Logs the endpoint and then the unencrypted body under the mpl tag.
        Log.i("mpl","https://api.wallet.example/wallet/api/v2.0.0/mpl/get_token");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nonce", nonce);
            jsonObject.put("MobileNo", memory.loadPhoneNumber());
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("code", "SKYC");
            jsonObject.put("amount", amount);
            jsonObject.put("PaymentType", "1");
            jsonObject.put("OrderId", orderId);
            jsonObject.put("public", memory.getstellarID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("mpl",jsonObject.toString());
        JSONObject json = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/mpl/get_token", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String message = response.getString("message");
                    String token = response.getString("token");
                    // Success echoes the amount and the fixed SKYC code so the caller can tell
                    // which flow the token belongs to.
                    mplTokenCallback.requestCallback(token, true, message, null, response.getString("exchange_rate"),response.getString("price"),amount, "SKYC");

                } catch (Exception e) {
                    e.printStackTrace();
                    mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.main_error), null, null, null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "getTokenForKYC");
                try {
                    // Same error mapping as getTokenForMPL: bad_amount and disabled have messages,
                    // and a missing response ends in server_error through the catch.
                    if (error.networkResponse.statusCode == 400) {
                        JSONObject jsonError = new JSONObject(new String(error.networkResponse.data));
                        if (jsonError.getString("results").equals("bad_amount")) {
                            mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.valueEnteredHigh), null, null, null, null);
                        } else if (jsonError.getString("results").equals("disabled")) {
                            mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.disabledSell), null, null, null, null);
                        }
                    } else {
                        mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.server_error), null, null, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mplTokenCallback.requestCallback(null, false, null, ctx.getString(R.string.server_error), null, null, null, null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }


    /**
     * Posts encData with the live activation code and nonce, encrypted, to mpl/confirm. The raw
     * reply object goes back to the caller, which has to read whatever fields it needs.
     */
    public void confirmForMPL(String encData, String nonce, ConfirmMplCallback confirmMplCallback) {
        this.encData = encData;
        this.nonce = nonce;
        this.confirmMplCallback = confirmMplCallback;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("encData", encData);
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("nonce", nonce);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonRequest = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/mpl/confirm", jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // No field is checked here. Any 2xx reply counts as success.
                confirmMplCallback.callback(response, true, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "confirmForMPL");
                // Only timeouts, server errors (including 4xx through ClientError) and connection
                // failures are reported. Connection failures also open the dialog for a replay
                // with the stored encData and nonce.
                if (error instanceof TimeoutError) {
                    confirmMplCallback.callback(null, false, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    confirmMplCallback.callback(null, false, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    confirmMplCallback.callback(null, false, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("confirmForMPL");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }


    /**
     * PUTs profile changes to the federation endpoint. Besides the registry code and nonce, it
     * adds the stored national code and the wallet's account id to the caller's object before
     * encrypting it.
     */
    public void editKYCData(JSONObject json, String nonce, ISendKYCDataResponse callBack) {
        this.json = json;
        this.nonce = nonce;
        this.iSendKYCDataResponse = callBack;

        try {
            json.put("registry_code", memory.loadActivationCodeReal());
            json.put("nonce", nonce);
            json.put("national_id", memory.loadNationalCode());
            // The id comes from the wallet held by WalletApplication, so a wallet must be loaded
            // before this call.
            json.put("id", WalletApplication.wallet.getStellarAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = PublicMethods.encryption(json, memory);

        // The only PUT in this class. The reply is read the same way as in sendKYCData.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                "https://api.wallet.example/wallet/api/v2.0.0/federation", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(response.toString());
                    String emailid, phoneid, results;
                    emailid = null;
                    phoneid = null;
                    try {
                        phoneid = response.getString("mobile code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        emailid = response.getString("mail code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Codes are optional and results is required, as in sendKYCData.
                    results = response.getString("results");
                    callBack.sendKYCDataResponse(emailid, phoneid, results, true, -1, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "editKYCData");

                try {
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        String s = new String(error.networkResponse.data, "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only timeouts, server errors and connection failures are reported. Only
                // connection failures open the dialog.
                if (error instanceof TimeoutError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.SERVER_ERROR_CODE, "SERVER ERROR");

                } else if (error instanceof NetworkError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("editKYCData");

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Same lookup as checkUserName, except that the id is sent as given with no domain suffix, and
     * the token is chosen with PublicMethods.isLive.
     */
    public void resolveAddressCalrerex(String calrerexId, ICheckUserName callback) {
        this.calrerexName = calrerexId;
        this.iCheckUserName = callback;
        String requestUrl = "https://api.wallet.example/wallet/api/v2.0.0/federation?type=name&q=" + calrerexId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with id returns it. Otherwise code and message are both required, as in
                // checkUserName.
                try {
                    String id, code, message;
                    if (response.has("id")) {
                        id = response.getString("id");
                        code = null;
                        message = null;
                    } else {
                        id = null;
                        code = response.getString("code");
                        message = response.getString("message");
                    }
                    callback.checkUserNameResult(id, code, message, true, -1, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.checkUserNameResult(null, null, null, false, BambooConsts.PARSING_DATA_ERROR_CODE, "PROCESS DATA ERROR");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "resolveAddressCalrerex");

                // A 404 is reported with the literal message "ok" rather than the account_is_ok
                // string that checkUserName uses.
                if (error.networkResponse.statusCode == 404) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "ok");
                } else if (error instanceof TimeoutError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callback.checkUserNameResult(null, error.networkResponse.statusCode + "", null, false, 0, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("resolveAddressCalrerex");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // isLive is read when Volley builds the headers, so the token matches the mode at
                // send time, not at call time.
                if (PublicMethods.isLive()) {
                    headers.put("Authorization", memory.loadTokenReal());
                } else {
                    headers.put("Authorization", memory.loadTokenTest());

                }
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);
    }

    /**
     * Fetches the KYC record for the wallet's own account id with type=kyc. The whole reply is
     * passed back without parsing.
     */
    public void getKYCInformation(KycDataCallBack callBack) {
        this.kycDataCallBack = callBack;
        // Uses WalletApplication.Companion.getWallet, so a wallet must be loaded before this call.
        String requestUrl = "https://api.wallet.example/wallet/api/v2.0.0/federation?type=kyc&q=" + WalletApplication.Companion.getWallet().getStellarAccountId();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                requestUrl, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Any 2xx reply is passed through as it is with true.
                callBack.kvcCallback(response, true, null);

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "getKYCInformation");

                // Only timeouts, server errors and connection failures produce a callback.
                if (error instanceof TimeoutError) {
                    callBack.kvcCallback(null, false, "TIME OUT ERROR");
                } else if (error instanceof ServerError) {
                    callBack.kvcCallback(null, false, "SERVER ERROR");
                } else if (error instanceof NetworkError) {
                    callBack.kvcCallback(null, false, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("getKYCInformation");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                if (PublicMethods.isLive()) {
                    headers.put("Authorization", memory.loadTokenReal());
                } else {
                    headers.put("Authorization", memory.loadTokenTest());

                }
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        mRequestQueue.add(request);

    }

    /**
     * Posts a caller-built object to the register endpoint after encrypting it. Unlike
     * sendKYCData, nothing is added to the object first.
     */
    public void sendCodeToEmail(JSONObject json, ISendKYCDataResponse callBack) {
        this.json = json;
        this.iSendKYCDataResponse = callBack;

        JSONObject jsonObject = PublicMethods.encryption(json, memory);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/register", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is ignored. Success is reported with null codes and null results.
                callBack.sendKYCDataResponse(null, null, null, true, -1, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "sendCodeToEmail");


                try {
                    // Error mapping by status: a 400 is matched on results (expired, not_verified,
                    // empty), and 401 and 500 give server_error with that status as the code.
                    switch (error.networkResponse.statusCode) {
                        case 400: {
                            JSONObject jsonError = new JSONObject(new String(error.networkResponse.data));
                            if (jsonError.getString("results").equals("expired")) {
                                callBack.sendKYCDataResponse(null, null, null, false, 400, ctx.getString(R.string.code_expired));
                            } else if (jsonError.getString("results").equals("not_verified")) {
                                callBack.sendKYCDataResponse(null, null, null, false, 400, ctx.getString(R.string.not_verified));
                            } else if (jsonError.getString("results").equals("empty")) {
                                callBack.sendKYCDataResponse(null, null, null, false, 400, ctx.getString(R.string.empty_fields));
                            }
                            break;
                        }

                        case 401: {
                            callBack.sendKYCDataResponse(null, null, null, false, 401, ctx.getString(R.string.server_error));
                            break;
                        }

                        case 500: {
                            callBack.sendKYCDataResponse(null, null, null, false, 500, ctx.getString(R.string.server_error));
                            break;
                        }
                    }

                } catch (Exception e) {
                    callBack.sendKYCDataResponse(null, null, null, false, 500, ctx.getString(R.string.server_error));
                }

                if (error instanceof TimeoutError) {
                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.TIME_OUT_ERROR_CODE, "TIME OUT ERROR");
                } else if (error instanceof NetworkError) {


                    callBack.sendKYCDataResponse(null, null, null, false, BambooConsts.NETWORK_ERROR_CODE, ctx.getString(R.string.connection_error));
                    myDialogNetwork.showDialog("sendCodeToEmail");

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", PublicMethods.getAppVersion(ctx));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        mRequestQueue.add(request);
    }

    /**
     * Repeats the request named by action, using the arguments saved in fields. Because the
     * handler is shared, these are the arguments of the most recent call of that method. An action
     * string with no case does nothing.
     */
    @Override
    public void positiveClicked(String action) {
        switch (action) {
            case "verifyDevice":
                verifyDevice(activationCode, publicKey, verifyDeviceCallback);
                break;
            case "registerDevice":
                registerDevice(phone, nationalCod, registerDeviceCallback);
                break;
            case "requestNonce":
                requestNonce(requestNonceCallback);
                break;
            case "checkUserName":
                checkUserName(calrerexName, iCheckUserName);
                break;
            case "sendKYCData":
                // Replays with the stored object, which already holds the keys added by the first
                // attempt, and with the shared nonce field.
                sendKYCData(json, nonce, iSendKYCDataResponse);
                break;
            case "getVersion":
                getVersion(updateCallback);
                break;
            case "checkStellarId":
                checkStellarId(stellarId, iCheckUserName);
                break;
            case "getTokenForMPL":
                // nonce is one field shared by sendKYCData, getTokenForMPL, confirmForMPL,
                // editKYCData and updatefederationOwner, so the replay sends whichever of these
                // last wrote it.
                getTokenForMPL(amount, paymentType, orderId, nonce, mplTokenCallback,code);
                break;
            case "confirmForMPL":
                confirmForMPL(encData, nonce, confirmMplCallback);
                break;
            case "editKYCData":
                editKYCData(json, nonce, iSendKYCDataResponse);
                break;
            case "resolveAddressCalrerex":
                resolveAddressCalrerex(calrerexName, iCheckUserName);
                break;
            case "getKYCInformation":
                getKYCInformation(kycDataCallBack);
                break;
            case "requestTestNetwork":
                requestTestNetwork(publicKey, testTokenCallback);
                break;
            case "registerDeviceTest":
                registerDeviceTest(phone, nationalCod, registerDeviceCallback);
                break;
            case "verifyDeviceTest":
                verifyDeviceTest(activationCode, publicKey, verifyDeviceCallback);
                break;
            case "requestNonceTest":
                requestNonceTest(requestNonceCallback);
                break;
            case "sendKYCDataTest":
                sendKYCDataTest(json, nonce, iSendKYCDataResponse);
                break;
            case "sendCodeToEmail":
                sendCodeToEmail(json, iSendKYCDataResponse);
                // updatefederationOwner is replayed with the stored nonce and the callback field.
                break;case "updatefederationOwner":
                updatefederationOwner(nonce, callback);
                break;

        }
    }

    /**
     * Declining the dialog ends the whole process with status 1 for every listed action.
     * sendCodeToEmail has no case here, so declining that dialog runs nothing in this handler.
     */
    @Override
    public void negativeClicked(String action) {
        switch (action) {
            case "verifyDevice":
                System.exit(1);
                break;
            case "getVersion":
                System.exit(1);
                break;
            case "registerDevice":
                System.exit(1);
                break;
            case "requestNonce":
                System.exit(1);
                break;
            case "checkUserName":
                System.exit(1);
                break;
            case "sendKYCData":
                System.exit(1);
                break;
            case "getTokenForMPL":
                System.exit(1);
                break;

            case "checkStellarId":
                System.exit(1);
                break;
            case "confirmForMPL":
                System.exit(1);
                break;

            case "editKYCData":
                System.exit(1);
                break;
            case "resolveAddressCalrerex":
                System.exit(1);
                break;
            case "getKYCInformation":
                System.exit(1);
                break;
            case "requestTestNetwork":
                System.exit(1);
                break;
            case "registerDeviceTest":
                System.exit(1);
                break;
            case "verifyDeviceTest":
                System.exit(1);
                break;
            case "requestNonceTest":
                System.exit(1);
                break;
            case "sendKYCDataTest":
                System.exit(1);
                break;
            case "updatefederationOwner":
                System.exit(1);
                break;
        }
    }

    /**
     * Builds a signed KYC request from fixed sample values plus the wallet's account id and the
     * stored id. The inner KYC object is signed with the given key pair, then wrapped together
     * with customer, branch and amount fields.
     */
    public JSONObject getJson(KeyPair sourceKeyPair) {


        // image
        Bitmap bmShes = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.bank_dey_pec);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmShes.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        String dwnloadPic = new String(Base64.encodeBase64(byteArray));

        JSONObject jsonObjectKycFile = new JSONObject();

        // Any exception while filling the object is ignored, and signing goes on with whatever
        // keys were already put.
        try {
            jsonObjectKycFile.put("publicKey", WalletApplication.wallet.getStellarAccountId());
            jsonObjectKycFile.put("sex", "1");
            jsonObjectKycFile.put("last_name", "نمونه");
            jsonObjectKycFile.put("first_name", "کاربر");
            jsonObjectKycFile.put("additional_name", "a");
            jsonObjectKycFile.put("fathers_name", "بهرام");
            jsonObjectKycFile.put("married", "1");
            jsonObjectKycFile.put("address_country_code", "IRN");
            jsonObjectKycFile.put("latitude", "42.3154 N");
            jsonObjectKycFile.put("longitude", "43.3596 E");
            jsonObjectKycFile.put("province", "a");
            jsonObjectKycFile.put("district", "a");
            jsonObjectKycFile.put("city", "a");
            jsonObjectKycFile.put("region_or_village", "a");
            jsonObjectKycFile.put("primary_street", "a");
            jsonObjectKycFile.put("alley", "a");
            jsonObjectKycFile.put("address", "خیابان نمونه کوچه یکم پلاک ۱");
            jsonObjectKycFile.put("postal_code", "45646565");
            jsonObjectKycFile.put("phone_number", "210000000");
            jsonObjectKycFile.put("mobile_number", "09120000000");
            jsonObjectKycFile.put("email_address", "user@mail.example");
            jsonObjectKycFile.put("tax_id", "a");
            jsonObjectKycFile.put("tax_id_name", "a");
            jsonObjectKycFile.put("occupation", "912");
            jsonObjectKycFile.put("employer_name", "a");
            jsonObjectKycFile.put("employer_address", "a");
            jsonObjectKycFile.put("id_type", "a");
            jsonObjectKycFile.put("id_country_code", "a");
            jsonObjectKycFile.put("id_issue_date", "1370-01-08");
            jsonObjectKycFile.put("id_card_number", "123456789");
            jsonObjectKycFile.put("id_card_serial_number", "الف ۱۲۳۴");
            jsonObjectKycFile.put("id_number", "1234567890");
            jsonObjectKycFile.put("id_passport", "1234567890");
            jsonObjectKycFile.put("ip_address", "203.0.113.10");
            // The stored id from getkuknosID appears both inside the signed object and as
            // customer_id in the outer object.
            jsonObjectKycFile.put("id_calrerex", memory.getkuknosID());
            jsonObjectKycFile.put("timedate","");
            jsonObjectKycFile.put("photo_id_card", "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAFCAIAAADzBuo/AAAAA3NCSVQICAjb4U/gAAAAGXRFWHRTb2Z0d2FyZQBnbm9tZS1zY3JlZW5zaG907wO/PgAAAEJJREFUCJldi8ENwCAQwxzE/it1DUZgBtQjfQCl1K9ETnSVaswmfTI5nMCshfTTyBZ0BMylXt3u4OCouUVn3cT+DR7JYhZykhqseAAAAABJRU5ErkJggg==");
            jsonObjectKycFile.put("photo_id_front", "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAFCAIAAADzBuo/AAAAA3NCSVQICAjb4U/gAAAAGXRFWHRTb2Z0d2FyZQBnbm9tZS1zY3JlZW5zaG907wO/PgAAAEJJREFUCJldi8ENwCAQwxzE/it1DUZgBtQjfQCl1K9ETnSVaswmfTI5nMCshfTTyBZ0BMylXt3u4OCouUVn3cT+DR7JYhZykhqseAAAAABJRU5ErkJggg==");
            jsonObjectKycFile.put("photo_id_back", "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAFCAIAAADzBuo/AAAAA3NCSVQICAjb4U/gAAAAGXRFWHRTb2Z0d2FyZQBnbm9tZS1zY3JlZW5zaG907wO/PgAAAEJJREFUCJldi8ENwCAQwxzE/it1DUZgBtQjfQCl1K9ETnSVaswmfTI5nMCshfTTyBZ0BMylXt3u4OCouUVn3cT+DR7JYhZykhqseAAAAABJRU5ErkJggg==");
            jsonObjectKycFile.put("photo_passport", "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAFCAIAAADzBuo/AAAAA3NCSVQICAjb4U/gAAAAGXRFWHRTb2Z0d2FyZQBnbm9tZS1zY3JlZW5zaG907wO/PgAAAEJJREFUCJldi8ENwCAQwxzE/it1DUZgBtQjfQCl1K9ETnSVaswmfTI5nMCshfTTyBZ0BMylXt3u4OCouUVn3cT+DR7JYhZykhqseAAAAABJRU5ErkJggg==");
            jsonObjectKycFile.put("photo_sign", "iVBORw0KGgoAAAANSUhEUgAAAAoAAAAFCAIAAADzBuo/AAAAA3NCSVQICAjb4U/gAAAAGXRFWHRTb2Z0d2FyZQBnbm9tZS1zY3JlZW5zaG907wO/PgAAAEJJREFUCJldi8ENwCAQwxzE/it1DUZgBtQjfQCl1K9ETnSVaswmfTI5nMCshfTTyBZ0BMylXt3u4OCouUVn3cT+DR7JYhZykhqseAAAAABJRU5ErkJggg==");
        } catch (Exception e) {
        }


        // The signature covers the exact bytes of jsonObjectKycFile.toString() in the platform
        // default charset. It is valid only for that exact serialized text, so changing the object
        // after this line would break it.
        byte[] realSig = sourceKeyPair.sign(jsonObjectKycFile.toString().getBytes());
        // Base64 of the signature with every space and line break removed, so it fits in one JSON
        // string value.
        String signedString = new String(Base64.encodeBase64(realSig)).replace(" ", "");
        signedString = signedString.replace("\n", "");


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("customer_id", memory.getkuknosID());
            // kyc_file is nested as an object, the same one that was signed, and customer_sign
            // carries the signature beside it.
            jsonObject.put("kyc_file", jsonObjectKycFile);
            jsonObject.put("customer_public", WalletApplication.wallet.getStellarAccountId());
            jsonObject.put("customer_sign", signedString);
            jsonObject.put("branch_code", "1308");
            jsonObject.put("branch_public", "GDYQGWQMZGDZACG6ZLYWGDQT5JMY5ZZBYQSGYASOETPS6FSFTUSEOEBL");
            jsonObject.put("kyc_amount", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Fetches the bank list from kyc/bank and hands the parsed list to the callback.
     */
    public void getBanks(BankCallback bankCallback) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/bank", new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Gson maps the whole reply into BankResult, and only its data list is passed
                    // on. A parse failure reports ErrorGettingInformation.
                    BankResult bankResult = new Gson().fromJson(response.toString(),BankResult.class);
                    bankCallback.banckCallback(true,"",bankResult.getData());
                } catch (Exception e) {
                   bankCallback.banckCallback(false,ctx.getString(R.string.ErrorGettingInformation),null);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // 400, 401 and 500 give server_error, and other statuses produce no callback.
                    // A missing response throws on statusCode and the catch also reports
                    // server_error.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                        case 401:
                        case 500: {
                            bankCallback.banckCallback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    bankCallback.banckCallback(false,ctx.getString(R.string.server_error),null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Posts bank_code to kyc/branch and returns the branch list parsed from the reply.
     */
    public void getBranch(String bankCode,BranchCallback branchCallback){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bank_code",bankCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/branch", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Gson maps the reply into BranchResult, and only its data list reaches the
                    // callback.
                    BranchResult bankResult = new Gson().fromJson(response.toString(),BranchResult.class);
                    branchCallback.branchCallback(true,"",bankResult.getData());
                } catch (Exception e) {
                    branchCallback.branchCallback(false,ctx.getString(R.string.ErrorGettingInformation),null);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // 400, 401 and 500 give server_error, other statuses give nothing, and a
                    // missing response ends in the catch with server_error.
                    switch (error.networkResponse.statusCode) {
                        case 400:{
                            branchCallback.branchCallback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }
                        case 401:
                        case 500: {
                            branchCallback.branchCallback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    branchCallback.branchCallback(false,ctx.getString(R.string.server_error),null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Posts the wallet's account id to kyc/retrieve_tracking and hands back the raw reply.
     */
    public void retrieveTracking(JsonCallback jsonCallback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("public", WalletApplication.wallet.getStellarAccountId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/retrieve_tracking", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A non-null reply is passed through as it is with an empty message.
                if (response != null)
                    jsonCallback.callback(true, "", response);
                else
                    jsonCallback.callback(false, ctx.getString(R.string.ErrorGettingInformation), null);

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Same status mapping as getBranch: 400, 401 and 500 give server_error, and a
                    // missing response is caught and reported the same way.
                    switch (error.networkResponse.statusCode) {
                        case 400:{
                            jsonCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }
                        case 401:
                        case 500: {
                            jsonCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    jsonCallback.callback(false, ctx.getString(R.string.server_error), null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);

    }

    /**
     * Fetches the country list from kyc/country. This JsonArrayRequest constructor takes only a
     * URL, which makes it a GET with no body.
     */
    public void getCountry(CountryCallback countryCallback) {
        JsonArrayRequest arrayreq = new JsonArrayRequest("https://api.wallet.example/wallet/api/v2.0.0/kyc/country",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            List<Country> countryList = new ArrayList<>();
                            // Each array element is parsed into a Country separately. One element
                            // that fails to parse discards the whole list and reports appError.
                            for (int i = 0; i < response.length(); i++) {
                                countryList.add(gson.fromJson(response.get(i).toString(),Country.class));
                            }
                            countryCallback.callback(true,"",countryList);

                        } catch (Exception e) {
                            countryCallback.callback(false,ctx.getString(R.string.appError),null);

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // 400, 401 and 500 give server_error, and a missing response is caught and
                    // reported as server_error.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                        case 401:
                        case 500: {
                            countryCallback.callback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    countryCallback.callback(false,ctx.getString(R.string.server_error),null);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        arrayreq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(arrayreq);
    }

    /**
     * Posts the caller's object to kyc/add2issu without encrypting it. Success requires a tr
     * field, which is passed back.
     */
    public void requestKYC(JSONObject jsonObject, RequestKycCallback requestKycCallback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/add2issu", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String tr = response.getString("tr");
                    requestKycCallback.callBack(true, "", tr);
                } catch (JSONException e) {
                    // A reply without tr is reported as appError.
                    requestKycCallback.callBack(false, ctx.getString(R.string.appError), null);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // 400, 401 and 500 give server_error. A missing response is caught and
                    // reported as appError instead.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                        case 401:
                        case 500: {
                            requestKycCallback.callBack(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    requestKycCallback.callBack(false, ctx.getString(R.string.appError), null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Posts the wallet's account id to kyc/get_memo_hash and returns the A2 field from the reply.
     */
    public void getMemoHash(MemoCallback memoCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("public", WalletApplication.wallet.getStellarAccountId());
        } catch (JSONException e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/get_memo_hash", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String a2 = response.getString("A2");
                    memoCallback.callback(true, "", a2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    memoCallback.callback(false, ctx.getString(R.string.appError), null);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "getMemoHash");
                try {
                    // A 404 has its own NoInformationForShowKYC message. 400, 401 and 500 give
                    // server_error, and a missing response gives appError.
                    switch (error.networkResponse.statusCode) {
                        case 400: {
                            memoCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }
                        case 404:{
                            memoCallback.callback(false, ctx.getString(R.string.NoInformationForShowKYC), null);

                            break;
                        }
                        case 401:
                        case 500: {
                            memoCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    memoCallback.callback(false, ctx.getString(R.string.appError), null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Posts the memo hash with the live activation code, the nonce and an empty bank, encrypted,
     * to kyc/memo2file. The file field of the reply goes back to the caller.
     */
    public void memo2file(String nonce, String memohash, EncFileCallBanck encFileCallBanck) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("nonce", nonce);
            jsonObject.put("memohash", memohash);
            jsonObject.put("bank", "");
        } catch (JSONException e) {
        }
        JSONObject json = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/memo2file", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String file = response.getString("file");
                    encFileCallBanck.callback(true, "", file);
                } catch (JSONException e) {
                    e.printStackTrace();
                    encFileCallBanck.callback(false, ctx.getString(R.string.appError), null);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "memo2file");
                try {
                    // 400, 401 and 500 give server_error, other statuses give nothing, and a
                    // missing response gives appError.
                    switch (error.networkResponse.statusCode) {
                        case 400: {
                            encFileCallBanck.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                        case 401:
                        case 500: {
                            encFileCallBanck.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    encFileCallBanck.callback(false, ctx.getString(R.string.appError), null);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Sends the caller's object with the live registry code added and the encData argument stored
     * under the nonce key, encrypted, to kyc/decrypt_AES. The Base64 data field of the reply is
     * decoded into JSON.
     */
    public void decryptAES(String encData, JSONObject jsonObject, DecAesCallback decAESCallback){

        try {
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("nonce", encData);
        } catch (JSONException e) {
        }
        JSONObject json = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/decrypt_AES", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String data = response.getString("data");
                    if(data!=null){
                        // The data string is Base64-decoded and the text parsed as JSON. For
                        // example, data holding Base64 of {"a":1} yields an object with a equal to
                        // 1. Decoded text that is not JSON throws and reports appError.
                        JSONObject jsonResult = new JSONObject(new String(Base64.decodeBase64(response.getString("data").getBytes())));
                        decAESCallback.callback(true, "", jsonResult);
                    }else {
                        decAESCallback.callback(true,ctx.getString(R.string.appError),null);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    decAESCallback.callback(false, ctx.getString(R.string.appError), null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "decryptAES");
                try {
                    // 400, 401 and 500 give server_error, and a missing response gives appError.
                    switch (error.networkResponse.statusCode) {
                        case 400: {
                            decAESCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                        case 401:
                        case 500: {
                            decAESCallback.callback(false, ctx.getString(R.string.server_error), null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    decAESCallback.callback(false, ctx.getString(R.string.appError), null);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Posts the tracking code with the live registry code, the nonce and the wallet's account id,
     * encrypted, to kyc/add_tracking.
     */
    public void addTracking(String nonce,String trackingCode,AddTrackingCallback addTrackingCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("nonce",nonce);
            jsonObject.put("public",WalletApplication.wallet.getStellarAccountId());
            jsonObject.put("tracking_code", trackingCode);
        } catch (JSONException e) {
        }
        JSONObject json = PublicMethods.encryption(jsonObject, memory);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
               "https://api.wallet.example/wallet/api/v2.0.0/kyc/add_tracking", json, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String results = response.getString("results");
                    // Only results equal to added counts as success. Any other value, or a missing
                    // results, reports appError.
                    if(results.equals("added")){
                        addTrackingCallback.callback(true,"");
                    }else {
                        addTrackingCallback.callback(false,ctx.getString(R.string.appError));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    addTrackingCallback.callback(false,ctx.getString(R.string.appError));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "addTracking");

                try {
                    // 400, 401 and 500 give server_error, and a missing response gives appError.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                        case 401:
                        case 500: {
                            addTrackingCallback.callback(false,ctx.getString(R.string.server_error));
                            break;
                        }
                    }
                } catch (Exception e) {
                    addTrackingCallback.callback(false,ctx.getString(R.string.appError));
                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(request);
    }

    /**
     * Posts the KYC file, the customer signature and the branch details to kyc/file2memo. Unlike
     * memo2file, this body is sent without encryption. The memohash from the reply is passed back.
     */
    public void file2Memo(String nonce, String branchPublic, String kycFile, String branchCode, String customerSign, File2MemoCallback file2MemoCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registry_code", memory.loadActivationCodeReal());
            jsonObject.put("nonce", nonce);
            // customer_id and customer_public come from the preference store and the wallet, not
            // from the arguments.
            jsonObject.put("customer_id", memory.getkuknosID());
            jsonObject.put("customer_public", WalletApplication.wallet.getStellarAccountId());
            jsonObject.put("branch_public", branchPublic);
            jsonObject.put("branch_code", branchCode);
            jsonObject.put("kyc_file", kycFile);
            jsonObject.put("customer_sign", customerSign);
        } catch (JSONException e) {
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/kyc/file2memo", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String memohash = response.getString("memohash");
                    if(memohash!=null){
                        // A missing memohash throws and reports appError.
                        file2MemoCallback.callback(true,"",response.getString("memohash"));
                    }else {
                        file2MemoCallback.callback(false,ctx.getString(R.string.appError),null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    file2MemoCallback.callback(false,ctx.getString(R.string.appError),null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "file2Memo");

                try {
                    // 400, 401 and 500 give server_error, and a missing response gives appError.
                    switch (error.networkResponse.statusCode) {
                        case 400:{
                            file2MemoCallback.callback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }
                        case 401:
                        case 500: {
                            file2MemoCallback.callback(false,ctx.getString(R.string.server_error),null);
                            break;
                        }

                    }
                } catch (Exception e) {
                    file2MemoCallback.callback(false,ctx.getString(R.string.appError),null);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);

    }

    /**
     * Fetches the sent invitations and the remaining quota from the invitation endpoint.
     */
    public void invition(InvitationCallback callback) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://api.wallet.example/wallet/api/v2.0.0/invitation", (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("invition", "kyc code : "+200+" "+response.toString());

                    // results must be an array and quota an int. Either one missing reports
                    // ErrorGettingInformation with a zero quota.
                    JSONArray jsonArray = response.getJSONArray("results");
                    int quota = response.getInt("quota");
                    callback.onResult(true,"",jsonArray,quota);
                } catch (Exception e) {
                    callback.onResult(false,ctx.getString(R.string.ErrorGettingInformation),null,0);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "invition");

                try {
                    // 400, 401 and 500 give server_error with a null array and zero quota, and a
                    // missing response is caught and reported the same way.
                    switch (error.networkResponse.statusCode) {
                        case 400:
                        case 401:
                        case 500: {
                            callback.onResult(false,ctx.getString(R.string.server_error),null,0);
                            break;
                        }

                    }
                } catch (Exception e) {
                    callback.onResult(false,ctx.getString(R.string.server_error),null,0);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Posts the nonce and the invited value to the invitation endpoint, without encryption or a
     * registry code.
     */
    public void sendInvitation(String nonce, String invited, SendInvitationCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nonce",nonce);
            jsonObject.put("invited",invited);
        } catch (JSONException e) {
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/invitation", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String results = response.getString("results");
                    // Only results equal to added counts as success and gets the sent message. Any
                    // other value reports server_error.
                    if(results.equals("added")){
                        callback.callback(true,ctx.getString(R.string.invitationHaseBeenSentSuccessful));
                    }else {
                        callback.callback(false,ctx.getString(R.string.server_error));
                    }

                } catch (Exception e) {
                    callback.callback(false,ctx.getString(R.string.ErrorGettingInformation));
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "sendInvitation");

                try {
                    switch (error.networkResponse.statusCode) {

                        case 400:{

                            try {
                                JSONObject jsonError = new JSONObject(new String(error.networkResponse.data));

                                // duplicate, quota and own all share the already-invited message,
                                // and disabled has its own. Any other value, or a body that is not
                                // JSON, gives server_error.
                                if(jsonError.getString("results").equals("duplicate")||jsonError.getString("results").equals("quota")||jsonError.getString("results").equals("own")){
                                    callback.callback(false,ctx.getString(R.string.thisRecipientHasBeenInvitedAlready));
                                }else if(jsonError.getString("results").equals("disabled")){
                                    callback.callback(false,ctx.getString(R.string.invitationSystemIsDisabledNow));
                                }else {
                                    callback.callback(false,ctx.getString(R.string.server_error));
                                }

                            } catch (Exception e) {
                                callback.callback(false,ctx.getString(R.string.server_error));
                            }
                            break;
                        }
                        case 401:
                        case 500: {
                            callback.callback(false,ctx.getString(R.string.server_error));
                            break;
                        }

                    }
                } catch (Exception e) {
                    callback.callback(false,ctx.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Sends a signature of the stored live token, made by StellarSigner, together with the nonce
     * and the wallet's account id to update_federation_owner. The nonce and callback are stored
     * for replay.
     */
    public void updatefederationOwner(String nonce, SendInvitationCallback callback) {
        this.nonce = nonce;
        this.callback = callback;
        String signedString = StellarSigner.Companion.sign(ctx, memory.loadTokenReal());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nonce",nonce);
            jsonObject.put("signature",signedString);
            jsonObject.put("public", WalletApplication.wallet.getStellarAccountId());
        } catch (JSONException e) {
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/update_federation_owner", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any 2xx reply counts as success with an empty message.
                    callback.callback(true,"");
                } catch (Exception e) {
                    callback.callback(false,ctx.getString(R.string.ErrorGettingInformation));
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "updatefederationOwner");

                try {
                    // Every handled status gives server_error, and a missing response is caught
                    // the same way.
                    switch (error.networkResponse.statusCode) {
                        case 400:{
                            callback.callback(false,ctx.getString(R.string.server_error));
                            break;
                        }
                        case 401:
                        case 500: {
                            callback.callback(false,ctx.getString(R.string.server_error));
                            break;
                        }

                    }
                } catch (Exception e) {
                    callback.callback(false,ctx.getString(R.string.server_error));
                }
                // Unlike the other methods, the dialog opens after every failure, whatever its
                // type or status, so any error can be replayed or end the process.
                myDialogNetwork.showDialog("updatefederationOwner");

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Logs message, status, body and method name under MyError. When no response arrived, the
     * message is still logged, then reading statusCode throws, and only "no body" and the method
     * name follow.
     */
    public void sopError(VolleyError error,String methodName) {
        try {


            Log.i("MyError", "message : "+error.getMessage());
            Log.i("MyError", "status : "+error.networkResponse.statusCode);
            Log.i("MyError", "body : "+new String(error.networkResponse.data));
            Log.i("MyError", methodName);
        }catch (Exception ex) {
            Log.i("MyError", "no body ");
            Log.i("MyError", methodName);
        }
    }

    /**
     * Posts the stored phone number, the platform and the push token to the notification endpoint.
     * No callback exists: success is ignored, failures are only logged, and no dialog opens.
     */
    public void updateFcmToken(String token){
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("mobile", memory.loadPhoneNumber());
            requestBody.put("platform", "android");
            requestBody.put("push_token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.wallet.example/wallet/api/v2.0.0/notification", requestBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                sopError(error, "updateFcmToken");

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Uses the live token, so the token must already be stored before this call is
                // made.
                headers.put("Authorization", memory.loadTokenReal());
                headers.put("platform-version", WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

}
