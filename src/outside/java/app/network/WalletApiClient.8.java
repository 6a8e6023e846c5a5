package app.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import json.JsonRequestBody;

import com.android.volley.Request;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import hb.ApiService;
import callbacks.ContractCreateCallback;
import hb.ContractListCallback;
import hb.NftDataCallback;
import hb.NftImagesCallback;
import hb.NftXlmCallback;
import interfaces.SignCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.confirmMpl.ConfirmMplRequest;
import io.calrerex.messenger.models.getSejam.GetSejamResult;
import io.calrerex.messenger.models.hashtype.HashTypeResponse;
import io.calrerex.messenger.models.hashtype.IpfsHashTypeData;
import io.calrerex.messenger.models.nft.NftDataResponse;
import io.calrerex.messenger.models.nft.images.NftImagesResponse;
import io.calrerex.messenger.models.registerUser.RegisterUserRequest;
import io.calrerex.messenger.models.smartcontract.CreateContractRequest;

import java.util.HashMap;
import java.util.Map;

import pki.contract.ContractListRequest;

import app.webbridge.MessageSigner;

import callbacks.ConfirmMplCallback;
import rb.ContactInfo;
import callbacks.FederationInfo;
import rb.InvitationInfo;
import rb.ResultCallback;
import rb.SendCodeCallback;
import rb.StatusCallback;

/**
 * Client for the wallet backend. Each public method builds one request, adds it to mRequestQueue
 * and reports only through its callback, never by return value. Most calls expect a body with
 * meta, data and message. Any parse failure, or an error with no readable body, is reported with
 * the generic R.string.server_error text.
 */
public class WalletApiClient implements ApiService {

    private ResultCallback resultCallback;
    private String savedText;
    private boolean savedState;
    private String pendingText;
    private FederationInfo assetListener;
    private String cachedText;
    private String extraText;
    private String lastText;
    private StatusCallback statusCallback;
    private boolean commercialFlag = false;
    private final Context context;
    private RequestQueue mRequestQueue;
    private final SharedPreferencesHandler preferences;

    public void getNftData(String id, NftDataCallback callback) {
        String url = "https://esb.wallet.example/microservice/bita/property/" +
                id;

        // Method code 0 with no body. The id is appended to the path as given.
        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log(response.toString());

                try {
                    NftDataResponse nftDataResponse = new Gson().fromJson(response.toString(), NftDataResponse.class);
                    if (nftDataResponse.getMeta().getSuccess()) {
                        callback.onResult(true, nftDataResponse.getData(), "");
                    } else {
                        // The server message is passed through unlocalised, and the data is
                        // forwarded even on failure.
                        callback.onResult(false, nftDataResponse.getData(), nftDataResponse.getMessage());
                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getNftData");
                try {
                    // new String uses the platform default charset to decode the error body.
                    String json = new String(error.networkResponse.data);
                    NftDataResponse nftDataResponse = new Gson().fromJson(json, NftDataResponse.class);
                    // The error path always reports false with an empty message, even when the
                    // body parsed and carries data.
                    callback.onResult(false, nftDataResponse.getData(), "");
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void registerUser(boolean is_commercial, String userPub, FederationInfo listener) {
        JsonRequestBody jsonKycData = new JsonRequestBody();
        // Both arguments are also kept in fields, so each call overwrites what the previous
        // registration stored there.
        commercialFlag = is_commercial;
        assetListener = listener;

        try {
            // "type" is sent only for commercial users. For everyone else the key is left out
            // rather than given another value.
            if (is_commercial) {
                jsonKycData.put("type", "commercial");
            }
            jsonKycData.put("public", userPub);
            String phoneNumber = preferences.loadPhoneNumber();
            // only the last ten digits of the phone number are signed
            phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());

            // The signature covers only the trimmed ten-character number, so the server has to
            // trim the same way to verify it.
            jsonKycData.put("signature", MessageSigner.Companion.sign(context, phoneNumber));

        } catch (Exception e) {
            DebugLog.log("error : " + e.getMessage());
        }

        // Method code 1 carries jsonKycData as the body. The fetch calls in this class use code 0
        // and pass no body.
        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(1, "https://esb.wallet.example/api/wallet/v4.1.0/federation", jsonKycData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RegisterUserRequest registerUserRequest = new Gson().fromJson(response.toString(), RegisterUserRequest.class);
                    boolean success = registerUserRequest.getMeta().getSuccess();
                    if (success) {
                        listener.onResult(registerUserRequest.getData(), true, "");
                    } else {
                        listener.onResult(null, false, getLocalizedMessage(registerUserRequest.getMessage()));
                    }
                } catch (Exception e) {
                    listener.onResult(null, false, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendKYCData");
                // An error status can still carry a body whose meta reports success. That case is
                // passed to the listener as a success, exactly as in onResponse.
                try {
                    // If no body arrived or it does not parse, the catch reports the generic
                    // server_error text instead.
                    String json = new String(error.networkResponse.data);
                    RegisterUserRequest registerUserRequest = new Gson().fromJson(json, RegisterUserRequest.class);
                    boolean success = registerUserRequest.getMeta().getSuccess();
                    if (success)
                        listener.onResult(registerUserRequest.getData(), true, "");
                    else {
                        listener.onResult(null, false, getLocalizedMessage(registerUserRequest.getMessage()));
                    }

                } catch (Exception e) {
                    listener.onResult(null, false, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // Authorization always carries the real token here, whatever mode the app is in.
                headers.put("Authorization", preferences.loadTokenReal());

                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);

    }

    public void payDirectDebit(String code, float amount, String idValue, ConfirmMplCallback listener) {

        JsonRequestBody jsonObject = new JsonRequestBody();
        // If a put throws, the exception is only printed and the request is still sent with the
        // fields put so far.
        try {
            jsonObject.put("code", code);
            jsonObject.putDecimal("amount", amount);
            jsonObject.put("destination", idValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(1, "https://esb.wallet.example/api/wallet/v4.1.0/direct-debit/pay", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    ConfirmMplRequest confirmMplRequest = new Gson().fromJson(response.toString(), ConfirmMplRequest.class);
                    boolean success = confirmMplRequest.getMeta().getSuccess();
                    // Success passes null as the message here, where most other calls pass an
                    // empty string. Callers must handle both.
                    if (success)
                        listener.onResult(confirmMplRequest.getData(), true, null);
                    else {
                        listener.onResult(null, false, getLocalizedMessage(confirmMplRequest.getMessage()));
                    }

                } catch (Exception e) {
                    listener.onResult(null, false, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "buyWithDirectDebit");
                try {
                    String json = new String(error.networkResponse.data);
                    ConfirmMplRequest confirmMplRequest = new Gson().fromJson(json, ConfirmMplRequest.class);
                    boolean success = confirmMplRequest.getMeta().getSuccess();
                    // A success meta inside an error response is treated as success, as in
                    // onResponse.
                    if (success)
                        listener.onResult(confirmMplRequest.getData(), true, null);
                    else {
                        listener.onResult(null, false, getLocalizedMessage(confirmMplRequest.getMessage()));
                    }

                } catch (Exception e) {
                    Log.i("MyError", "fail dd2 : " + e.getMessage());

                    listener.onResult(null, false, context.getString(R.string.server_error));

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // Only payDirectDebit, sendSignatureToSabteMan, getPkiContractList and
                // signSmartContract send registry-key. The other calls leave it out.
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);

    }

    public void getNftImages(String id, NftImagesCallback callback) {
        String url = "https://esb.wallet.example/microservice/bita/property/" +
                id + "/images";

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    NftImagesResponse nftImagesResponse = new Gson().fromJson(response.toString(), NftImagesResponse.class);
                    if (nftImagesResponse.getMeta().getSuccess()) {
                        callback.callback(true, nftImagesResponse.getData(), "");
                    } else {
                        callback.callback(false, nftImagesResponse.getData(), nftImagesResponse.getMessage());
                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    callback.callback(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getNftImages");
                try {
                    String json = new String(error.networkResponse.data);
                    NftImagesResponse nftImagesResponse = new Gson().fromJson(json, NftImagesResponse.class);
                    // Same contract as getNftData: false, any parsed data, and an empty message.
                    callback.callback(false, nftImagesResponse.getData(), "");
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void sendSejamCode(String code, SendCodeCallback callback) {
        JsonRequestBody jsonBody = new JsonRequestBody();
        try {

            // The national id is read from stored preferences, not passed in. Only the otp comes
            // from the caller.
            jsonBody.put("national_id", preferences.loadNationalCode());
            jsonBody.put("otp", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(1, "https://esb.wallet.example/api/wallet/v4.1.0/federation/sejam", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    GetSejamResult getSejamResult = new Gson().fromJson(response.toString(), GetSejamResult.class);
                    boolean success = getSejamResult.getMeta().getSuccess();
                    if (success) {
                        // On success both flags are true and the message is empty. On failure both
                        // are false and the message explains why.
                        callback.onResult(true, true, "");

                    } else {
                        callback.onResult(false, false, getLocalizedMessage(getSejamResult.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendSejamCode");
                try {
                    String json = new String(error.networkResponse.data);
                    GetSejamResult getSejamResult = new Gson().fromJson(json, GetSejamResult.class);
                    boolean success = getSejamResult.getMeta().getSuccess();
                    // An error status whose body reports success is still treated as success.
                    if (success) {
                        callback.onResult(true, true, "");
                    } else {
                        callback.onResult(false, false, getLocalizedMessage(getSejamResult.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // Only this call picks the token by mode. The other authorised calls always send
                // the real token.
                if (AppUtils.isRealMode())
                    headers.put("Authorization", preferences.loadTokenReal());
                else
                    headers.put("Authorization", preferences.loadTokenTest());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void checkHashType(String hash, InvitationInfo callback) {
        // The hash is appended to the query exactly as given, so the caller must pass a value that
        // needs no URL escaping.
        String url = "https://esb.wallet.example/microservice/ipfs/file/extention" +

                "?hash=" + hash;

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DebugLog.log("checkHashType response : " + response.toString());
                    // A successful response is parsed straight into IpfsHashTypeData with no meta
                    // wrapper. Success here means only that parsing did not throw.
                    IpfsHashTypeData ipfsHashTypeData = new Gson().fromJson(response.toString(), IpfsHashTypeData.class);
                    callback.onResult(true, ipfsHashTypeData, "");

                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "checkHashType");
                try {
                    String json = new String(error.networkResponse.data);
                    // Error bodies do carry meta. Even when meta reports success, the callback
                    // gets false, together with the data and an empty message.
                    HashTypeResponse hashTypeResponse = new Gson().fromJson(json, HashTypeResponse.class);
                    if (hashTypeResponse.getMeta().getSuccess()) {
                        callback.onResult(false, hashTypeResponse.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(hashTypeResponse.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);

    }

    public void getNftXlm(String hash, NftXlmCallback callback) {
        String url = "https://esb.wallet.example/microservice/ipfs/" +
                hash;

        // A StringRequest is used because this endpoint's body is handed over as plain text, not
        // JSON.
        Request<String> jsonArrayRequest = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.log(response);

                try {
                    // The raw response text is passed on unparsed. Nothing here checks its
                    // content.
                    callback.callback(true, response, "");
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    callback.callback(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getNftXLM");
                try {
                    String json = new String(error.networkResponse.data);
                    NftImagesResponse nftDataResponse = new Gson().fromJson(json, NftImagesResponse.class);
                    callback.callback(false, "", "");
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void sendSignatureToSabteMan(String signPdfId, String userId, String uuid, String b64Signature, SignCallback callback) {
        JsonRequestBody jsonBody = new JsonRequestBody();
        // A failing put is swallowed silently, and the request goes out with whatever fields were
        // set.
        try {
            jsonBody.put("base64Signature", b64Signature);
            jsonBody.put("digestEncryptionAlgorithm", "1.3.101.112");
            jsonBody.put("uuid", uuid);
            jsonBody.put("userId", userId);
            jsonBody.put("pdfId", signPdfId);
        } catch (JSONException e) {
        }
        DebugLog.log(jsonBody.toString());
        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(1, "https://esb.wallet.example/microservice/sabtman/Sign", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DebugLog.log("sabteman ::" + response.toString());
                    DebugLog.log(response.toString());
                    // This endpoint answers with top-level "success" and "message" fields, not the
                    // meta/data wrapper the other calls parse. A missing field throws and ends in
                    // server_error.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        callback.onResult(true, null, "");
                    } else {
                        callback.onResult(false, null, response.getString("message"));
                    }

                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendSignatureToSabteMan");
                // The error body is never read here. Every transport or status error gives the
                // same generic server_error text.
                callback.onResult(false, null, context.getString(R.string.server_error));

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void checkNetwork(ContactInfo callback) {
        Request<String> jsonArrayRequest = new StringRequest(0, "https://api.wallet.example/ping", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any successful response counts as reachable and its body is ignored. This
                // request adds no headers of its own.
                callback.onResult(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "checkNetwork");
                callback.onResult(false);
            }
        });

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void getPkiContractList(String publickKey, ContractListCallback callback) {
        // The key is appended to the query as given, so it must need no URL escaping.
        String url = "https://esb.wallet.example/microservice/pki/contracts" +
                "?public=" + publickKey;

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // There is no meta check. Any body that parses counts as success and is handed
                    // over whole.
                    ContractListRequest contractListRequest = new Gson().fromJson(response.toString(), ContractListRequest.class);
                    callback.onResult(true, contractListRequest, context.getString(R.string.server_error));
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getPKiContractList");
                try {
                    String json = new String(error.networkResponse.data);
                    ContractListRequest contractListRequest = new Gson().fromJson(json, ContractListRequest.class);
                    // The parsed error body is still passed on, with false, so the caller can
                    // inspect what the server returned.
                    callback.onResult(false, contractListRequest, context.getString(R.string.server_error));
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);
    }

    public void signSmartContract(int id, String signature, ContractCreateCallback callback) {

        JsonRequestBody jsonBody = new JsonRequestBody();
        // As in the other builders, a failure while filling the body does not stop the request
        // from being sent.
        try {
            jsonBody.putInt("id", id);

            jsonBody.put("signature", signature);
        } catch (Exception e) {

        }

        Request<JSONObject> jsonArrayRequest = new JsonObjectRequest(1, "https://esb.wallet.example/microservice/contract/sign", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "response sign :" + response.toString());
                try {
                    CreateContractRequest createContractRequest = new Gson().fromJson(response.toString(), CreateContractRequest.class);
                    if (createContractRequest.getMeta().getSuccess()) {
                        callback.onResult(true, createContractRequest.getData(), "");

                    } else {
                        // The server message is passed on as received, not through
                        // getLocalizedMessage as registerUser, payDirectDebit and sendSejamCode
                        // do.
                        callback.onResult(false, null, createContractRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "signSmartContract");
                try {
                    String json = new String(error.networkResponse.data);
                    CreateContractRequest createContractRequest = new Gson().fromJson(json, CreateContractRequest.class);
                    // As in onResponse, an error status whose body reports success is still
                    // delivered as success.
                    if (createContractRequest.getMeta().getSuccess()) {
                        callback.onResult(true, createContractRequest.getData(), "");

                    } else {
                        callback.onResult(false, null, createContractRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return headers;
            }
        };

        //increase retry count and timeout if required.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        //add request to the requestQueue.
        mRequestQueue.add(jsonArrayRequest);

    }


}
