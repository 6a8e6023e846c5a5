package app.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import json.JsonArray;
import org.json.JSONException;
import org.json.JSONObject;
import json.JsonRequestBody;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import hb.ApiService;
import hb.EffectsCallback;
import hb.EscrowCallback;
import hb.ExchangeCallback;
import hb.FactorCallback;
import hb.IpfsCallback;
import hb.MarketRefundCallback;
import hb.RefundFinalCallback;
import hb.RefundPostCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.AssetRegistry;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.models.GetMarketRequest.GetMarketRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.effects.Effects;
import io.calrerex.messenger.models.effects.Record;
import io.calrerex.messenger.models.escrowAccountResponse.EscrowAccountResponse;
import io.calrerex.messenger.models.factorrequest.FactorResponse;
import io.calrerex.messenger.models.marketrefundrequest.MarketRefundRequest;
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalRequest;
import io.calrerex.messenger.models.refundpost1.RefundPostFirstRequest;
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import callbacks.FederationCallback;

/**
 * Each method builds one request, adds it to the queue and returns at once. Results arrive only
 * through the callback passed in.
 */
public class WalletApiClient implements ApiService {
    private String userName;
    private boolean active;
    private String ibanNumber;
    private FederationCallback balanceListener;
    private String accessToken;
    private boolean debugEnabled = false;
    private final Context context;
    private RequestQueue requestQueue;
    private final SharedPreferencesHandler preferences;

    /**
     * Loads one page of account effects for an asset and converts the kept records into
     * EffectsResponseModel.
     */
    public void getEffects(String address, String asset_type, String asset_code, String asset_issuer,
            EffectsCallback callback, boolean isPmn, String limit, String nextUrl) {
        // An empty nextUrl means the first page, so the URL is built from the arguments. Otherwise
        // the link from a previous response is used as given and every asset argument is ignored.
        // nextUrl must not be null, since isEmpty() is called on it. With limit "10" the built URL
        // ends in "&order=desc&limit=10".
        if (nextUrl.isEmpty()) {
            // The native query carries only asset_type=native and never adds a code or issuer.
            // asset_type, asset_code and asset_issuer are only read when isPmn is false.
            if (isPmn) {
                nextUrl = "https://api.walletservice.example/api/wallet/v4.1.0/horizon/accounts/" + address
                        + "/effects?asset_type=native&order=desc&limit=" + limit;
            } else {
                nextUrl = "https://api.walletservice.example/api/wallet/v4.1.0/horizon/accounts/" + address
                        + "/effects?asset_type=" + asset_type + "&asset_code=" + asset_code + "&asset_issuer="
                        + asset_issuer + "&order=desc&limit=" + limit;
            }
        }
        // This is the final URL, either built above or taken from the previous page. It is both
        // logged and requested.
        String ntUrl = nextUrl;
        DebugLog.log(ntUrl);
        Request<JSONObject> request = new JsonObjectRequest(0, ntUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                DebugLog.log(json.toString());
                Effects transactionDetails = new Gson().fromJson(json.toString(), Effects.class);
                ArrayList<EffectsResponseModel> transactions = new ArrayList<>();
                // Only debit, credit and trade effects are kept and every other type is dropped.
                // The list can therefore hold fewer records than the limit, or none, while a next
                // link is still returned. Callers should page by the link, not by the list size.
                for (int i = 0; i < transactionDetails.getEmbedded().getRecords().size(); i++) {
                    Record item = transactionDetails.getEmbedded().getRecords().get(i);
                    if (item.getType().equals("account_debited") || item.getType().equals("account_credited")
                            || item.getType().equals("trade")) {
                        // Native records carry no asset code, so they get the "PMN" label before
                        // being copied. Each of the three type fields may be null on a record,
                        // which is why each one is checked before equals().
                        if (item.getAssetType() != null && item.getAssetType().equals("native")) {
                            item.setAssetCode("PMN");
                        }
                        if (item.getSoldAssetType() != null && item.getSoldAssetType().equals("native")) {
                            item.setSoldAssetCode("PMN");
                        }
                        if (item.getBoughtAssetType() != null && item.getBoughtAssetType().equals("native")) {
                            item.setBoughtAssetCode("PMN");
                        }
                        // The operation link is read from every kept record. A record without
                        // links throws here, and no callback is made for the page.
                        transactions.add(new EffectsResponseModel(item.getType(), item.getAmount(),
                                item.getCreatedAt(), item.getAssetCode(), item.getSoldAssetType(),
                                item.getBoughtAssetType(), item.getSoldAssetCode(), item.getBoughtAssetCode(),
                                item.getSoldAmount(), item.getBoughtAmount(),
                                item.getLinks().getOperation().getHref()));
                    }
                }
                // The next link is handed back so the caller can pass it as nextUrl on the
                // following call. The status is always reported as 200 on this path, whatever the
                // server sent.
                callback.callback(true, transactions, "", transactionDetails.getLinks().getNext().getHref(), 200);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                WalletApiClient.this.logRequestError(error, "getEffects");
                // The status stays 0 when the error has no network response, for example when
                // nothing came back at all. Callers can use 0 to tell that case apart from a real
                // HTTP status.
                int statusCode = 0;
                try {
                    statusCode = error.networkResponse.statusCode;
                } catch (Exception e) {
                }
                callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error), null,
                        statusCode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This read sends no Authorization header. It relies on the public key, locale and
                // platform version only.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                // Built as "android_v" plus the app version name, for example "android_v" followed
                // by "2.0" gives "android_v2.0".
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        // Every request in this class is given this same retry policy. Keep them in step if one is
        // changed.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches refund details for the current account and the given asset code.
     */
    public void getMarketRefund(String asset_code, MarketRefundCallback callback) {
        // The refund text language follows the preference flag, giving "fa" or "en".
        String lng = preferences.isFa() ? "fa" : "en";
        // The issuer comes from the registry, so an asset code the registry does not know yields
        // whatever getIssuer2 returns for it.
        String issuer = AssetRegistry.getInstance().getIssuer2(asset_code);
        String url = "https://api.walletservice.example/microservice/refund?public=" + AppUtils.getPublicKey()
                + "&code=" + asset_code + "&issuer=" + issuer + "&lang=" + lng;
        Request<JSONObject> request = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log("marketRefund   " + response.toString());
                try {
                    MarketRefundRequest refundRequest = new Gson().fromJson(response.toString(),
                            MarketRefundRequest.class);
                    // A parsed reply with meta.success false is passed on with the server's own
                    // message and null data.
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    // Any parse failure or missing field in the reply ends here, with the generic
                    // server error text.
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "marketRefund");
                try {
                    // The server sends failures with a body in the same shape as a success, with
                    // meta.success and a message. The error body is parsed with the same model so
                    // that message can reach the user. If there is no body, or it does not parse,
                    // the generic server_error text is sent instead.
                    MarketRefundRequest refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), MarketRefundRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                // The token is read from preferences each time the headers are built. A token
                // saved after the request was created but before it is sent will still be used.
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * The segment is returned as the raw response string. Unlike the other reads, it is not parsed
     * as JSON.
     */
    public void getIpfsSegment(String id, IpfsCallback callback) {
        String url = "https://api.walletservice.example/microservice/ipfs/" + id;
        Request<String> request = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("MyError", "resp : " + response.toString());
                try {
                    callback.callback(true, response, WalletApiClient.this.context.getString(R.string.server_error));
                } catch (Exception e) {
                    Log.i("MyError", "err1 : " + e.getMessage());
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                WalletApiClient.this.logRequestError(err, "getEncryptedSegmentData");
                try {
                    new Gson();
                    String refundRequest = new String(err.networkResponse.data);
                    callback.callback(true, refundRequest,
                            WalletApiClient.this.context.getString(R.string.server_error));
                } catch (Exception e) {
                    Log.i("MyError", "err2 : " + e.getMessage());
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                // Only the IPFS, escrow and federation calls send the registry-key header.
                headers.put("registry-key", AppUtils.getRegistryKey(WalletApiClient.this.context));
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Completes a merchant refund using only the refund id and its signature. No amount or asset
     * is sent.
     */
    public void postMarketRefundFinal(String refundId, String signature, RefundFinalCallback callback) {
        JsonRequestBody body = new JsonRequestBody();
        try {
            // A failed put is dropped, and the request is still sent with whatever fields were
            // set.
            body.put("refund_id", refundId);
            body.put("signature", signature);
        } catch (JSONException e) {
        }
        Request<JSONObject> request = new JsonObjectRequest(1,
                "https://api.walletservice.example/microservice/refund/merchant", body,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RefundFinalRequest refundRequest = new Gson().fromJson(response.toString(),
                            RefundFinalRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "marketRefundPostFinal");
                try {
                    RefundFinalRequest refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), RefundFinalRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the escrow account's public key. Only that key, not the full data object, is given
     * to the callback.
     */
    public void getEscrowAccount(EscrowCallback callback) {
        Request<JSONObject> request = new JsonObjectRequest(0,
                "https://api.walletservice.example/microservice/contract/escrow-account",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log("getEscrowAccount   " + response.toString());
                try {
                    EscrowAccountResponse refundRequest = new Gson().fromJson(response.toString(),
                            EscrowAccountResponse.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        // The callback receives getData().getPublic(), so a reply without data
                        // ends in the catch below.
                        callback.callback(true, refundRequest.getData().getPublic(), "");
                    } else {
                        callback.callback(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "getEscrowAccount");
                try {
                    EscrowAccountResponse refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), EscrowAccountResponse.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.callback(false, refundRequest.getData().getPublic(), "");
                    } else {
                        callback.callback(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(WalletApiClient.this.context));
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Starts a refund of amount units of asset_code. The issuer is looked up from the registry,
     * not passed in, so the code must be known to AssetRegistry.
     */
    public void postMarketRefund(String asset_code, Double amount, String type, RefundPostCallback callback) {
        preferences.isFa();
        String issuer = AssetRegistry.getInstance().getIssuer2(asset_code);
        JsonRequestBody body = new JsonRequestBody();
        try {
            // If any put fails, the exception is dropped and the request still goes out with only
            // the fields set before the failure.
            body.put("amount", amount);
            body.put("code", asset_code);
            body.put("issuer", issuer);
            body.put("type", type);
            // The public key goes in the body encrypted, while the Public header carries it as
            // returned by AppUtils. The two are not interchangeable.
            body.put("public", WalletApplication.wallet.encrypt(AppUtils.getPublicKey()));
            body.put("hash", "");
        } catch (JSONException e) {
        }
        // This first refund step posts to the same endpoint as postRefundFinal. It sends no
        // signature or refund_id, and the language is not added to the URL here.
        String url = "https://api.walletservice.example/microservice/refund/v2";
        DebugLog.log("Url : " + url);
        Request<JSONObject> request = new JsonObjectRequest(1, url, body,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RefundPostFirstRequest refundRequest = new Gson().fromJson(response.toString(),
                            RefundPostFirstRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "marketRefundPost");
                try {
                    RefundPostFirstRequest refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), RefundPostFirstRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Reads buy info for one asset: its price and its minimum and maximum sale limits.
     */
    public void getExchange(String code, String issuer, ExchangeCallback callback) {
        // normalize=true is always sent. The code and issuer are put into the query exactly as
        // given, with no encoding.
        String url = "https://api.walletservice.example/microservice/asset/buy-info?code=" + code + "&issuer="
                + issuer + "&normalize=true";
        Request<JSONObject> request = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log("getExchange : " + response.toString());
                try {
                    GetMarketRequest refundRequest = new Gson().fromJson(response.toString(),
                            GetMarketRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        // Price arrives as a string, while the sale limits are read as floats. On
                        // any failure all three are passed as null, so the callback's value
                        // parameters must accept null.
                        String price = refundRequest.getData().getIrr();
                        float min = refundRequest.getData().getSaleLimitMin();
                        float max = refundRequest.getData().getSaleLimitMax();
                        callback.callback(true, min, max, price, "");
                    } else {
                        callback.callback(false, null, null, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    callback.callback(false, null, null, null,
                            WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "getExchange");
                try {
                    GetMarketRequest refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), GetMarketRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        String price = refundRequest.getData().getIrr();
                        float min = refundRequest.getData().getSaleLimitMin();
                        float max = refundRequest.getData().getSaleLimitMax();
                        callback.callback(true, min, max, price, "");
                    } else {
                        callback.callback(false, null, null, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.callback(false, null, null, null,
                            WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                // Here Authorization is added after platform-version. The order has no effect,
                // because the headers are a map.
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Second refund step. It resends amount, code, type and the encrypted key, together with the
     * signature, hash and refund_id from the first step. It is reported under the same log label
     * as postMarketRefundFinal, so the logs do not tell the two apart.
     */
    public void postRefundFinal(String code, Double amount, String signature, String type, String hash,
            String refundId, RefundFinalCallback callback) {
        // The lang query parameter comes from the preference flag, while Accept-Language comes
        // from getLocale(). The two can differ if those sources disagree.
        String url = "https://api.walletservice.example/microservice/refund/v2?lang="
                + (preferences.isFa() ? "fa" : "en");
        JsonRequestBody body = new JsonRequestBody();
        try {
            body.put("amount", amount);
            body.put("code", code);
            body.put("type", type);
            body.put("public", WalletApplication.wallet.encrypt(AppUtils.getPublicKey()));
            body.put("hash", hash);
            body.put("signature", signature);
            body.put("refund_id", refundId);
        } catch (JSONException e) {
        }
        Request<JSONObject> request = new JsonObjectRequest(1, url, body,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("MyError", "marketRefundPostFinal : " + response.toString());
                    RefundFinalRequest refundRequest = new Gson().fromJson(response.toString(),
                            RefundFinalRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "marketRefundPostFinal");
                try {
                    RefundFinalRequest refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), RefundFinalRequest.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.onResult(true, refundRequest.getData(), "");
                    } else {
                        callback.onResult(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * receiverPublic is sent under the field name authenticator_public, and layers is sent as a
     * JSON array. Errors are logged under the label "getFactor".
     */
    public void postFederationPay(JsonArray layers, String receiverPublic, String csr, FactorCallback callback) {
        JsonRequestBody body = new JsonRequestBody();
        try {
            // As with the other posts, a failed put leaves the field out and the request is sent
            // anyway.
            body.put("authenticator_public", receiverPublic);
            body.put("layers", layers);
            body.put("csr", csr);
        } catch (JSONException e) {
        }
        // The whole body, including csr, is written to the debug log.
        DebugLog.log("body  : " + body.toString());
        Request<JSONObject> request = new JsonObjectRequest(1,
                "https://api.walletservice.example/microservice/federation/pay", body,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    DebugLog.log("body re  : " + response.toString());
                    FactorResponse refundRequest = new Gson().fromJson(response.toString(), FactorResponse.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.callback(true, refundRequest.getData(), "");
                    } else {
                        callback.callback(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                WalletApiClient.this.logRequestError(errorResponse, "getFactor");
                try {
                    FactorResponse refundRequest = new Gson().fromJson(
                            new String(errorResponse.networkResponse.data), FactorResponse.class);
                    if (refundRequest.getMeta().getSuccess()) {
                        callback.callback(true, refundRequest.getData(), "");
                    } else {
                        callback.callback(false, null, refundRequest.getMessage());
                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    callback.callback(false, null, WalletApiClient.this.context.getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", WalletApiClient.this.getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(WalletApiClient.this.context));
                headers.put("Authorization", WalletApiClient.this.preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        requestQueue.add(request);
    }
}
