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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiService;
import interfaces.CertListener;
import hb.ContractCallback;
import callbacks.DappsListCallback;
import callbacks.DynamicSectionsCallback;
import api.FormCallback;
import callbacks.InvitationCallback;
import api.XdrCallback;

import pki.contract.ContractDetailRequest;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.SharedCounter2;
import io.calrerex.messenger.models.CountryCodesModel;
import io.calrerex.messenger.models.FieldTO;
import io.calrerex.messenger.models.GetVersionRequest.GetVersionRequest;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.certificate.GetCertRequest;
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoCallback;
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoRequest;
import io.calrerex.messenger.models.dynamicSections.DynamicSectionRequeast;
import io.calrerex.messenger.models.form_request.FormItemsResponse;
import io.calrerex.messenger.models.getxdrbyid.GetXdrResponse;
import io.calrerex.messenger.models.socket.dappsList.DappsListRequestModel;
import io.calrerex.messenger.views.ErrorReporter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import callbacks.CountryListCallback;
import callbacks.FederationInfo;
import callbacks.FieldsCallback;
import callbacks.MplTokenCallback;

/**
 * Implements ApiService over Volley. Each method builds one request with a JSON header set, parses
 * the body with Gson and reports through the given callback. Failures that reach a catch block are
 * reported as a failure with a localized generic message instead of being thrown to the caller.
 */
public class WalletApiClient implements ApiService {

    private String ibanNumber;

    private FederationInfo assetListener;
    private MplTokenCallback tokenCallback;

    private RequestQueue requestQueue;
    private JSONObject requestBody;
    private final SharedPreferencesHandler preferences;
    private final Context context;
    private FieldsCallback versionCallback;
    private ErrorReporter progressView;
    private String accessToken;



    private static WalletApiClient instance = null;

    private boolean debugEnabled = false;
    private boolean active;



    /**
     * Fetches one contract by id. The id is appended to the query string without URL-encoding, so
     * it must already be URL-safe.
     */
    public void getContractDetails(String id, final ContractCallback callback) {

        final String url = "https://esb.wallet-host.example/microservice/pki/contract?id=" + id;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyLog", "res detail : " + response.toString());
                ContractDetailRequest res = null;
                try {
                    // Gson re-reads the JSONObject's string form. A body whose shape does not
                    // match ContractDetailRequest throws here, and the catch reports it as a
                    // failure.
                    res = new Gson().fromJson(response.toString(), ContractDetailRequest.class);
                    callback.onResult(true, res, context.getString(R.string.server_error));
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The tag passed here is only a label for the log entry; it does not affect how
                // the callback is called.
                logRequestError(error, "getContarctDetails");

                ContractDetailRequest res = null;
                // networkResponse is null when no HTTP response arrived, for example after a lost
                // connection. The NullPointerException from reading its data falls into the catch,
                // so the caller gets the generic server_error text.
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, ContractDetailRequest.class);
                    // An empty error body makes Gson return null. getMessage() then throws, and
                    // the catch reports server_error with no parsed object.
                    callback.onResult(false, res, res.getMessage());
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET,
                url ,null,
                listener,
                errorListener)
        {

            // Volley asks for headers when it sends the request. The token, locale and keys are
            // therefore read at send time, not when this method is called.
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

        // Zero retries means each request is sent once. Any failure goes straight to the error
        // listener and is never resent.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Fetches the certificate for this device's public key. The key goes into the query string
     * unencoded.
     */
    public void getUserCertificate(final  CertListener listener) {
        final String url = "https://esb.wallet-host.example/microservice/pki/certificate/v2?public=" + AppUtils.getPublicKey();

        Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError","certificate : "+ response.toString());

                GetCertRequest res = null;
                try {
                    res = new Gson().fromJson(response.toString(), GetCertRequest.class);
                    listener.onResult(true, res, context.getString(R.string.server_error));

                }
                catch (Exception e) {
                    listener.onResult(false, null,  context.getString(R.string.server_error));
                }

            }
        };

        Response.ErrorListener l2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getUserCertificateFromServer");
                GetCertRequest res = null;
                try {

                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, GetCertRequest.class);
                    // The error path always reports false, even when the error body parses. The
                    // parsed object is still handed over so the caller can inspect it.
                    listener.onResult(false, res, context.getString(R.string.server_error));
                }catch (Exception e){
                    listener.onResult(false, null,  context.getString(R.string.server_error));
                }

            }
        };

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null, l, l2) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // This header set matches getContractDetails. Keep the two in step if the server's
                // header rules change.
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);

    }

    /**
     * Requests the country directory. Unlike the contract and certificate calls, it is sent
     * without the registry-key header.
     */
    public void getCountryCodes(final CountryListCallback callback) {

        Response.Listener<JSONArray> rl = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                CountryCodesModel codes = null;
                try {
                    // JsonArrayRequest only accepts a top-level JSON array. An object body is
                    // delivered to the error listener, not here.
                    codes = new Gson().fromJson(response.toString(), CountryCodesModel.class);
                    callback.onResult(true, codes,null);
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };

        Response.ErrorListener l = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "countryCode");
                CountryCodesModel codes = null;
                try {
                    // A parse failure inside Volley arrives without networkResponse. The read here
                    // then throws, and the catch reports server_error.
                    String message = new String(error.networkResponse.data);
                    codes = new Gson().fromJson(message, CountryCodesModel.class);
                    callback.onResult(true, codes, null);
                }catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };

        Request<JSONArray> req = new JsonArrayRequest(Request.Method.GET,
                "https://esb-proxy.wallet-host.example/directories/countries",
                rl,
                l) {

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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Fetches the valid form fields of one segment. segmentId is inserted as a path segment
     * unencoded, so a "/" in it would change the path.
     */
    public void getValidFormItems(String segmentId, final FormCallback callback) {
        String url = "https://esb.wallet-host.example/microservice/federation/segments/" +
                segmentId + "/fields/valid";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log(response.toString());
                FormItemsResponse res = null;
                try {
                    res = new Gson().fromJson(response.toString(), FormItemsResponse.class);
                    // The meta flag decides the result, not the HTTP status. A body with no meta
                    // object throws here and ends in the catch as server_error.
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(true, res.getData(), "");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getValidFormItems");

                FormItemsResponse res = null;
                try {
                    // Non-2xx responses can carry the same envelope. The same meta check is
                    // applied to the error body, so a success flag there still yields true.
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, FormItemsResponse.class);
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(true, res.getData(), "");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                listener,
                errorListener
        )
        {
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
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Lists dapps for the given network name. The name is appended to the query string unencoded.
     */
    public void getDappsList(final String network, final DappsListCallback callback) {
        final String url = "https://esb.wallet-host.example/microservice/dapps?network="+network;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response body is written to the Android log under the MyError tag.
                Log.i("MyError", "dappsList : " + response.toString());
                DappsListRequestModel res = null;
                try {
                    res = new Gson().fromJson(response.toString(), DappsListRequestModel.class);
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(true, res.getData(), "");

                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    // Parse failures are logged with their message before the generic text is
                    // returned.
                    Log.i("MyError","dappsList : "+e.getMessage());
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "DappsListRequest");

                DappsListRequestModel res = null;
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, DappsListRequestModel.class);
                    if (res.getMeta().getSuccess()) {

                        callback.onResult(false, res.getData(), "");

                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                listener,
                errorListener
        )
        {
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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Asks the server whether an update is shown or forced. The callback and the forced flag are
     * also stored in fields, so each call overwrites the values left by the previous one.
     */
    public void checkVersion(FieldsCallback callback, boolean forced) {

        // The same store flag is sent twice: once in the query string and again in the body.
        String platform = AppUtils.getFromPlayStore(context);
        versionCallback = callback;
        debugEnabled = forced;

        // The boolean concatenates as text, e.g.
        // "...?is_from_play_store=<platform>&is_from_play_store_hard=true".
        final String url = "https://esb.wallet-host.example/api/wallet/v4.1.0/version?is_from_play_store="+platform+ "&" +
                "is_from_play_store_hard="+ forced;

        // DebugLog receives the full URL, including both flags.
        DebugLog.log(url);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DebugLog.log(response.toString());
                GetVersionRequest res = null;
                try {
                    res = new Gson().fromJson(response.toString(), GetVersionRequest.class);

                    if (res.getMeta().getSuccess()) {
                        FieldTO to = new FieldTO();
                        to.setLink(res.getData().getLink());
                        to.setForceUpdate(res.getData().getForceUpdate());
                        to.setShowUpdate(res.getData().getShowUpdate());
                        to.setLatestUpdate(res.getData().getLatest_update());
                        // A parsed response is reported with -1 as the last argument.
                        // SharedCounter2.count is passed only from the catch blocks.
                        callback.onResult(to, true, null, -1);
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(res.getMessage()), -1);
                    }
                } catch (Exception e) {
                    // Any parse or field-read failure, including a missing data object, reports
                    // get_version_error instead of server_error.
                    callback.onResult(null, false, context.getString(R.string.get_version_error),SharedCounter2.count);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getVersion");

                GetVersionRequest res = null;
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, GetVersionRequest.class);
                    if (res.getMeta().getSuccess()) {
                        // This FieldTO is filled from the error body. Link, forceUpdate and
                        // showUpdate are set, but latestUpdate is not set here.
                        FieldTO to = new FieldTO();
                        to.setLink(res.getData().getLink());
                        to.setForceUpdate(res.getData().getForceUpdate());
                        to.setShowUpdate(res.getData().getShowUpdate());
                        callback.onResult(to, true, null, -1);
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(res.getMessage()),-1);
                    }
                } catch (Exception e) {
                    callback.onResult(null, false, context.getString(R.string.get_version_error),SharedCounter2.count);
                }
            }
        };


        // If a put throws, filling stops at that field. The fields added before it are still sent
        // and the request is still queued.
        JSONObject body = new JSONObject();
        try {
            body.put("platform", "android");
            // String concatenation turns a null first name or family name into the text "null",
            // e.g. "null Smith".
            body.put("name", preferences.loadFirstName()+" "+preferences.loadFamily());
            body.put("phone", preferences.loadPhoneNumber());
            body.put("device_name", AppUtils.getDeviceName());
            body.put("api", AppUtils.getApiLevel());
            body.put("is_from_play_store", AppUtils.getFromPlayStore(context));
            body.put("is_from_play_store_hard", forced);
            body.put("installer_package_name", AppUtils.getInstallerPackageName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The device details travel as the body of a GET request
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET,
                url,
                body,
                listener,
                errorListener) {

            // Header order has no effect on the request. This is the same set as the other calls,
            // with registry-key included.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                return headers;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Fetches the federation sections list. No path or query input is taken from the caller.
     */
    public void getDynamicSections(final DynamicSectionsCallback callback) {

        final String url = "https://esb.wallet-host.example/microservice/federation/sections";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError","DaynamicSections : "+response.toString());
                DynamicSectionRequeast res = null;
                try {
                    res = new Gson().fromJson(response.toString(),DynamicSectionRequeast.class);
                    if (res.getMeta().getSuccess()) {
                        // The data is passed to the callback as parsed by Gson, with an empty
                        // message on success.
                        callback.onResult(true, res.getData(),"");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        // On the error path the callback gets false even when the body's meta reports success.
        Response.ErrorListener l2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "DaynamicSections");
                DynamicSectionRequeast res = null;
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, DynamicSectionRequeast.class);
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(false, res.getData(), "");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                }catch (Exception e){
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null, listener, l2) {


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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Fetches a contract XDR by id. xdrId is inserted as a path segment unencoded.
     */
    public void getXdrById(final XdrCallback callback, String xdrId) {
        final String url = "https://esb.wallet-host.example/microservice/contract/" +xdrId;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError","resppppppp :"+response.toString());
                GetXdrResponse res = null;
                try {
                    res = new Gson().fromJson(response.toString(), GetXdrResponse.class);
                    // Success comes only from the meta flag. A body without meta throws here and
                    // is reported as server_error.
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(true, res.getData(),"");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, null,  context.getString(R.string.server_error));
                }
            }
        };


        Response.ErrorListener l2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getXdrById");

                GetXdrResponse res = null;
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, GetXdrResponse.class);
                    if (res.getMeta().getSuccess()) {
                        callback.onResult(true, res.getData(), "");
                    } else {
                        callback.onResult(false, null, res.getMessage());
                    }
                }catch (Exception e){
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null, listener, l2) {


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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);

    }

    /**
     * Reads the direct debit info for the current token. Unlike most calls, server messages pass
     * through getLocalizedMessage before reaching the callback.
     */
    public void getDirectDebitInfo(final DirectDebitGetInfoCallback callback) {

        final String url = "https://esb.wallet-host.example/api/wallet/v4.1.0/direct-debit";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError","resp : "+response.toString());
                DirectDebitGetInfoRequest res = null;
                try {
                    res = new Gson().fromJson(response.toString(), DirectDebitGetInfoRequest.class);
                    if (res.getMeta().getSuccess()) {
                        callback.directDebitInfoCallback(true, res.getData(), "");
                    } else {
                        callback.directDebitInfoCallback(false, null, getLocalizedMessage(res.getMessage()));
                    }
                } catch (Exception e) {
                    // "failed1" marks a failure on the success path and "failed2" one on the error
                    // path, so log entries can be told apart.
                    Log.i("MyError","failed1 : "+e.getMessage());
                    callback.directDebitInfoCallback(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Response.ErrorListener l2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getDirectDebitInfo");

                DirectDebitGetInfoRequest res = null;
                try {
                    String message = new String(error.networkResponse.data);
                    res = new Gson().fromJson(message, DirectDebitGetInfoRequest.class);
                    if (res.getMeta().getSuccess()) {
                        callback.directDebitInfoCallback(true, res.getData(), "");
                    } else {
                        callback.directDebitInfoCallback(false, null, getLocalizedMessage(res.getMessage()));
                    }
                }catch (Exception e){
                    Log.i("MyError","failed2 : "+e.getMessage());
                    callback.directDebitInfoCallback(false, null, context.getString(R.string.server_error));
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null, listener, l2) {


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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);

    }

    /**
     * Reads the invitation list and its quota. The body is read directly from the top-level
     * object, not from a meta/data envelope, and Gson is not used.
     */
    public void getInvitation(InvitationCallback callback) {
        final String url = "https://esb.wallet-host.example/api/wallet/v4.1.0/invitation";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray data = null;
                int quota = 0;
                try {
                    // getJSONArray throws JSONException when "results" is missing or is not an
                    // array, which sends the call to the catch.
                    data = response.getJSONArray("results");
                    // org.json's getInt also accepts a numeric string such as "5". A missing or
                    // non-numeric quota throws.
                    quota = response.getInt("quota");
                    callback.onResult(true, "", data, quota);
                } catch (Exception e) {
                    // Any read failure reports ErrorGettingInformation with a null list and a
                    // quota of 0.
                    callback.onResult(false, context.getString(R.string.ErrorGettingInformation), null, 0);

                }

            }
        };


        Response.ErrorListener l2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "invition");
                // Both checks come before the status is read. The switch runs only when the server
                // sent a response with a body.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        int statusCode = networkResponse.statusCode;
                        switch (statusCode) {

                            // Statuses 500, 400 and 401 all report the same server_error text,
                            // with a null list and a quota of 0.
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                callback.onResult(false, context.getString(R.string.server_error), null, 0);

                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                callback.onResult(false, context.getString(R.string.server_error), null, 0);
                                break;

                            case HttpURLConnection.HTTP_UNAUTHORIZED:

                                callback.onResult(false, context.getString(R.string.server_error), null, 0);
                                break;

                        }
                    } catch (Exception e) {

                        callback.onResult(false, context.getString(R.string.server_error), null, 0);
                    }
                }
            }
        };


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, null, listener, l2) {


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

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);


    }



}
