package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiService;
import api.CustomSegmentCallback;
import api.FormCallback;
import api.FormSegmentsCallback;
import api.IrrInfoCallback;
import api.KycCallback;
import api.MerchantMemoCallback;
import api.NotificationsCallback;
import api.RapsaCallback;
import api.RefundListCallback;
import api.ResponseCallback;
import api.RevokeReasonsCallback;
import api.SubmitContractCallback;
import api.XdrCallback;

import callbacks.AccountCallback;
import callbacks.AssetDescriptionCallback;
import callbacks.AuthenticatorsCallback;
import callbacks.BusinessCategoryCallback;
import callbacks.ConfigsCallback;
import callbacks.ConfirmMplCallback;
import callbacks.ContractCallback;
import callbacks.ContractCreateCallback;
import callbacks.CountryListCallback;
import callbacks.DappsListCallback;
import callbacks.DynamicSectionsCallback;
import callbacks.FederationCallback;
import callbacks.FederationCallback2;
import callbacks.FederationInfo;
import callbacks.FieldsCallback;
import callbacks.InquiryCallback;
import callbacks.InvitationCallback;
import callbacks.InviteCallback;
import callbacks.LoginCallback;
import callbacks.MerchantInfoCallback;
import callbacks.MerchantSubmitCallback;
import callbacks.MplTokenCallback;
import callbacks.OcspCallback;
import callbacks.PhoneLiveCallback;
import callbacks.PortfolioCallback;
import callbacks.PublicKeyInfoCallBack;
import callbacks.RequestCallback;
import callbacks.ResultCallback;
import callbacks.SegmentsListCallback;
import callbacks.SettingsInfo;
import callbacks.ShaparakCallback;
import callbacks.StateListCallback;

import crowdfunding.CrowdFundingCallback;

import hb.ContractListCallback;
import hb.EffectsCallback;
import hb.EscrowCallback;
import hb.ExchangeCallback;
import hb.FactorCallback;
import hb.IpfsCallback;
import hb.MarketRefundCallback;
import hb.NftDataCallback;
import hb.NftImagesCallback;
import hb.NftXlmCallback;
import hb.RefundFinalCallback;
import hb.RefreshTokenCallback;
import hb.RefundPostCallback;
import hb.ResponseListener;
import hb.SegmentsHashCallback;
import hb.TokenInfoCallback;

import interfaces.CertListener;
import interfaces.KycStatusCallback;
import interfaces.LayersCallback;
import interfaces.LayersSignersCallback;
import interfaces.RevokeCertificateCallback;
import interfaces.SignCallback;
import interfaces.SkycMerchantInfoCallback;
import interfaces.SmartContractListCallback;
import interfaces.SpecificationCallback;
import interfaces.TrackingCodesCallback;

import listeners.SpinnerCallback;

import rb.BasicInfoCallback;
import rb.ContactInfo;
import rb.FederationPutCallback;
import rb.InvitationInfo;
import rb.KycEditCallback;
import rb.SejamCallback;
import rb.SendCodeCallback;
import rb.ShaparakInfo;
import rb.StatusCallback;

import io.calrerex.messenger.R;
import io.calrerex.messenger.WalletApplication;
import io.calrerex.messenger.helpers.AnalyticsLogger;
import io.calrerex.messenger.helpers.AppUtils;
import io.calrerex.messenger.helpers.AssetRegistry;
import io.calrerex.messenger.helpers.DebugLog;
import io.calrerex.messenger.helpers.SharedCounter2;
import io.calrerex.messenger.models.AssetDescriptionRequest;
import io.calrerex.messenger.models.CountryCodesModel;
import io.calrerex.messenger.models.FieldTO;
import io.calrerex.messenger.models.GetChildrenRequest.ChildrenRequest;
import io.calrerex.messenger.models.GetChildrenRequest.GetChildrenCallback;
import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData;
import io.calrerex.messenger.models.GetFederationRequest.GetFederationRequest;
import io.calrerex.messenger.models.GetMarketRequest.GetMarketRequest;
import io.calrerex.messenger.models.GetTimeLineRequest.GetTimeLineRequest;
import io.calrerex.messenger.models.GetTokenForMpl.GetTokenMplRequest;
import io.calrerex.messenger.models.GetVersionRequest.GetVersionRequest;
import io.calrerex.messenger.models.Invitation.RegisterInvitationCodeCallback;
import io.calrerex.messenger.models.Invitation.RegisterInvitationCodeResponse;
import io.calrerex.messenger.models.KeyForCustomSegment.KeyForCustomSegRequest;
import io.calrerex.messenger.models.Message;
import io.calrerex.messenger.models.OnlineContacts.CallbackOnlineContacts;
import io.calrerex.messenger.models.OnlineContacts.ContactOnlineResponse;
import io.calrerex.messenger.models.RegisterSabteManResponse;
import io.calrerex.messenger.models.SharedPreferencesHandler;
import io.calrerex.messenger.models.SkycMerchant.GetSkycMerchantInfoRequest;
import io.calrerex.messenger.models.StateCodesModel;
import io.calrerex.messenger.models.addcustomsegment.AddCustomSegmentResponse;
import io.calrerex.messenger.models.authentication.GetAuthenticationRequest;
import io.calrerex.messenger.models.candles.CandleCallback;
import io.calrerex.messenger.models.candles.CandleResponse;
import io.calrerex.messenger.models.categoryCode.BusinessCategoryCodeModel;
import io.calrerex.messenger.models.certificate.GetCertRequest;
import io.calrerex.messenger.models.configaddressrequest.ConfigAddressCallback;
import io.calrerex.messenger.models.configaddressrequest.ConfigGifAddress;
import io.calrerex.messenger.models.configsrequest.ConfigsResponse;
import io.calrerex.messenger.models.confirmMpl.ConfirmMplRequest;
import io.calrerex.messenger.models.crowdFundingRequest.CrowdFundingRequest;
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksCallback;
import io.calrerex.messenger.models.directdebit.bank.DirectDebitBanksModel;
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoCallback;
import io.calrerex.messenger.models.directdebit.get.DirectDebitGetInfoRequest;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendCallback;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendData;
import io.calrerex.messenger.models.directdebit.post.DirectDebitSendResponse;
import io.calrerex.messenger.models.dynamicSections.DynamicSectionRequeast;
import io.calrerex.messenger.models.effects.Effects;
import io.calrerex.messenger.models.effects.Record;
import io.calrerex.messenger.models.escrowAccountResponse.EscrowAccountResponse;
import io.calrerex.messenger.models.factorrequest.FactorResponse;
import io.calrerex.messenger.models.federation.put.FederationPutRequest;
import io.calrerex.messenger.models.form_request.FormItemsResponse;
import io.calrerex.messenger.models.generatlinkrequest.GenerateLinkCallback;
import io.calrerex.messenger.models.generatlinkrequest.GenerateLinkRequest;
import io.calrerex.messenger.models.getKycStatus.GetBasicInfoRequest;
import io.calrerex.messenger.models.getKycStatus.GetKycStatusResult;
import io.calrerex.messenger.models.getSegmentsHash.GetSegmentsHashResponse;
import io.calrerex.messenger.models.getSejam.GetSejamResult;
import io.calrerex.messenger.models.getmemoformerchant.GetMemoForMerchantResponse;
import io.calrerex.messenger.models.getmykychash.MyKycHashResponse;
import io.calrerex.messenger.models.getxdrbyid.GetXdrResponse;
import io.calrerex.messenger.models.hashtype.HashTypeResponse;
import io.calrerex.messenger.models.hashtype.IpfsHashTypeData;
import io.calrerex.messenger.models.inquiry.InquiryRequest;
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel;
import io.calrerex.messenger.models.market.BaseCallback;
import io.calrerex.messenger.models.market.CounterCallback;
import io.calrerex.messenger.models.market.MarketBaseResponse;
import io.calrerex.messenger.models.market.MarketCounterResponse;
import io.calrerex.messenger.models.marketrefundrequest.MarketRefundRequest;
import io.calrerex.messenger.models.merchant.GetMerchantRequest;
import io.calrerex.messenger.models.nft.NftDataResponse;
import io.calrerex.messenger.models.nft.images.NftImagesResponse;
import io.calrerex.messenger.models.nft.specification.SpecificationResponse;
import io.calrerex.messenger.models.ocsp.OCSPRequestModel;
import io.calrerex.messenger.models.pathpayment.GetPathCallback;
import io.calrerex.messenger.models.pathpayment.GetPathPaymentReceivingTokenRequest;
import io.calrerex.messenger.models.pathpayment.GetPathPaymentSendingTokenRequest;
import io.calrerex.messenger.models.pathpayment.GetPathRequest;
import io.calrerex.messenger.models.pathpayment.PathPReceivingTokenCallback;
import io.calrerex.messenger.models.pathpayment.PathPSendingTokenCallback;
import io.calrerex.messenger.models.pendingNotification.PendingNotificationRequest;
import io.calrerex.messenger.models.portfo.PortfoRequestModel;
import io.calrerex.messenger.models.putformsrequest.PutFormResponse;
import io.calrerex.messenger.models.rapasdata.RapsaCodesResponse;
import io.calrerex.messenger.models.refundHistoryRequest.RefundHistoryRequest;
import io.calrerex.messenger.models.refundfinalrequest.RefundFinalRequest;
import io.calrerex.messenger.models.refundpost1.RefundPostFirstRequest;
import io.calrerex.messenger.models.registerDevice.RegisterDeviceRequest;
import io.calrerex.messenger.models.registerUser.RegisterUserRequest;
import io.calrerex.messenger.models.requestSejamOtp.OtpSejamResult;
import io.calrerex.messenger.models.revokeCert.RevokeCertificateRequest;
import io.calrerex.messenger.models.revokeReasons.RevokeReasonsRequest;
import io.calrerex.messenger.models.sejam.GetSejamRequest;
import io.calrerex.messenger.models.selfSign.SelfSignCallback;
import io.calrerex.messenger.models.selfSign.SelfSignResponse;
import io.calrerex.messenger.models.selfSign.SubmitSelfSign;
import io.calrerex.messenger.models.shaparak.GetShaparakRequest;
import io.calrerex.messenger.models.smartcontract.CreateContractRequest;
import io.calrerex.messenger.models.smartcontractlist.SmartContractListResponse;
import io.calrerex.messenger.models.socket.dappsList.DappsListRequestModel;
import io.calrerex.messenger.models.spinner_request.SpinnerResponse;
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoRequest;
import io.calrerex.messenger.models.tokendetailsitem.EffectsResponseModel;
import io.calrerex.messenger.models.trackingCode.SmartTrackingCodesRequest;
import io.calrerex.messenger.models.verify.VerifyDeviceRequest;
import io.calrerex.messenger.views.ErrorReporter;

import json.JsonArray;
import json.JsonRequestBody;

import pki.contract.ContractDetailRequest;
import pki.contract.ContractListRequest;
import pki.contract.NewContractRequest;
import pki.contract.SubmitContractDetail;
import pki.contract.SubmitNewContractModel;

import app.webbridge.MessageSigner;

import org.calrerex.sdk.requests.ResponseHandler;
import org.calrerex.sdk.responses.AccountResponse;

import wb.SegmentsResponse;

/**
 * Singleton Volley client for the wallet back end, its microservices and the federation endpoints.
 * Each public method builds one request with the same headers (Public id, Accept-Language,
 * Authorization, platform-version), adds it to requestQueue and returns at once; results arrive
 * only through the callback passed in, mostly as a success flag, data and message (updateFcmToken
 * has no callback). The server wraps replies in an envelope (meta.success, data, message) even on
 * error statuses, so error bodies are parsed with the same Gson model as successful ones; a reply
 * that cannot be read is reported with the R.string.server_error text. With Volley's default
 * delivery both listeners run on the main thread, so callbacks may touch views. Some methods save
 * their arguments in fields so handleCommand can send the request again later.
 */
public class WalletApiClient implements ApiService {

    /**
     * Must be non-null before any request method runs, since every method ends by adding to this
     * queue.
     */
    private RequestQueue requestQueue;
    private final SharedPreferencesHandler preferences;

    /**
     * getTokenForMpl writes these fields (confirmForMpl also countryCode), and each call overwrites
     * them, so they hold only the most recent call's arguments.
     */
    private String amount, baseAsset, quoteAsset, ibanNumber, code, countryCode;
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
    private String gateway;
    private FederationCallback balanceListener;
    private ErrorReporter progressView;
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
    private String userName;
    private MplTokenCallback tokenCallback;
    private String baseUrl;
    private String montakhabLink;
    private boolean shahkarEnabled = false;
    private String phoneNumber;
    private boolean fromGoogle;
    private String mplStellarId;
    private String merchantId;
    private String mplType;
    private String mplPhone;
    private KycCallback userNameCallback;
    private String category;
    private ResultCallback resultCallback;
    private String savedText;
    private boolean savedState;
    private String pendingText;
    private String cachedText;
    private String extraText;
    private String lastText;
    private StatusCallback statusCallback;
    private PhoneLiveCallback phoneLiveCallback;
    private String pendingMessage;
    private boolean isRetrying;
    private JSONObject pendingRequestBody;
    private String pendingCode;
    private boolean progressShown = false;
    private String registryCode;
    private String value;
    private ResponseCallback responseCallback;
    private String label;
    private String title;
    private String extra;
    private RequestCallback requestCallback;
    private String pendingQuery;
    private boolean pendingFlag;
    private ResponseListener responseListener;
    private JSONObject kycRequestBody;
    private String kycNonce;
    private KycEditCallback kycCallback;
    private String pendingPath;
    private String pendingMemo;
    private String pendingDate;
    private MplTokenCallback mplTokenCallback;
    private boolean retrying = false;

    private WalletApiClient(Context context) {
        this.context = context;
        // The queue is built on the application context, so it is not bound to the lifetime of the
        // activity that first asked for the client.
        requestQueue = Volley.newRequestQueue(this.context.getApplicationContext(), ServerOverride.volleyStack());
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

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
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
                headers.put("Public", AppUtils.getPublicKey());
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

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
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
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                // Unlike getAssetDescription, this endpoint also receives the registry key derived
                // from the stored context.
                headers.put("registry-key", AppUtils.getRegistryKey(context));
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

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // This logs the whole response body before parsing, so a logging
                            // failure here is also caught and turned into server_error.
                            DebugLog.log(response.toString());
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
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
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


        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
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
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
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

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The url local is read inside the listener, which compiles because it
                            // is never reassigned after construction.
                            DebugLog.log("sss " + url);
                            DebugLog.log("sss " + response.toString());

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
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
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

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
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
                            DebugLog.log(e.getMessage());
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
                headers.put("Public", AppUtils.getPublicKey());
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
        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null, new Response.Listener<JSONArray>() {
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
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Accept-Language", getLocale());
                headers.put("registry-key", AppUtils.getRegistryKey(context));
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

        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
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
                headers.put("Public", AppUtils.getPublicKey());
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

        String url = "https://esb.walletapi.example/api/wallet/v4.1.0/federation/basic-info?public=" + WalletApplication.wallet.getPublicAddress(AppUtils.getPublicKey());

        // Sent as the body of the GET request
        JSONObject body = new JSONObject();

        try {
            // A JSONException here only prints the stack trace, and the request is still sent with
            // whatever keys were added before the failure.
            body.put("public", WalletApplication.wallet.getPublicAddress(AppUtils.getPublicKey()));
            body.put("calrerex_id", WalletApplication.wallet.getWalletId(AppUtils.getPublicKey()));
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
                headers.put("Public", AppUtils.getPublicKey());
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


        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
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
                headers.put("Public", AppUtils.getPublicKey());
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
     * Fetches the business category directory. Unlike the other methods, this one reads no
     * meta.success flag: whatever Gson can map is reported as success.
     */
    public void getBusinessCategoryCodes(BusinessCategoryCallback callback) {

        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.GET, "https://esb-proxy.wallet.example/directories/business-category-code", (JSONArray) null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                try {

                    Gson gson = new Gson();
                    BusinessCategoryCodeModel data = gson.fromJson(response.toString(), BusinessCategoryCodeModel.class);
                    // Any exception thrown inside this try is caught below, including one thrown
                    // by the callback itself. In that case the callback runs a second time with
                    // the server error.
                    callback.onResult(true, data, null);
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged before its body is read, so it is recorded even when the
                // body cannot be parsed.
                logRequestError(error, "businessCategoryCode");

                try {

                    // networkResponse is null when no HTTP response arrived (timeout, no
                    // connection). The NullPointerException lands in the catch, so those cases
                    // surface as the generic server error.
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    BusinessCategoryCodeModel dat = gson.fromJson(data, BusinessCategoryCodeModel.class);
                    // Any error body that parses as the model is passed on as a success.
                    callback.onResult(true, dat, null);
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());

                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        // Zero retries means a failed request goes straight to the error listener and is never
        // re-sent. The 0 ms value is what Volley hands to the connection as its timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Loads one page of device notifications for the given type. The last callback argument tells
     * the caller whether another page exists.
     */
    public void getDeviceNotifications(int page, NotificationsCallback listener, String type) {

        // The page size is fixed at 10. The public id goes in both the query string and the Public
        // header.
        String url = "https://esb.wallet.example/api/wallet/v4.1.0/device/notifications?page=" + page + "&type=" + type + "&limit=10&public=" + AppUtils.getPublicId();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    GetTimeLineRequest data = gson.fromJson(response.toString(), GetTimeLineRequest.class);

                    // A page counts as "has more" only when pagination is on and links.next is
                    // non-empty. For example, has_pagination true with next "" reports false, the
                    // same as has_pagination false.
                    if (data.getMeta().getSuccess()) {
                        if (data.getMeta().getHas_pagination()) {
                            if (data.getMeta().getLinks().getNext() != null && data.getMeta().getLinks().getNext().length() > 0) {
                                listener.onResult(true, data.getData(), "", true);
                            } else {
                                listener.onResult(true, data.getData(), "", false);
                            }
                        } else {
                            listener.onResult(true, data.getData(), "", false);
                        }

                    } else {
                        // When the server rejects the request, its message is passed through
                        // getLocalizedMessage before reaching the caller. The data argument is
                        // null on every failure.
                        listener.onResult(false, null, getLocalizedMessage(data.getMessage()), false);

                    }
                } catch (Exception e) {
                    // Parse failures and a missing meta object both end here with the generic
                    // server error and "no more pages".
                    listener.onResult(false, null, context.getString(R.string.server_error), false);


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTimeLine");

                try {

                    // The error body is parsed with the same rules as a normal response. A body
                    // with meta.success true is therefore delivered as data even though Volley
                    // reported an error.
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    GetTimeLineRequest dat = gson.fromJson(data, GetTimeLineRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        if (dat.getMeta().getHas_pagination()) {
                            if (dat.getMeta().getLinks().getNext() != null && dat.getMeta().getLinks().getNext().length() > 0) {
                                listener.onResult(true, dat.getData(), "", true);
                            } else {
                                listener.onResult(true, dat.getData(), "", false);
                            }
                        } else {
                            listener.onResult(true, dat.getData(), "", false);
                        }

                    } else {
                        listener.onResult(false, null, getLocalizedMessage(dat.getMessage()), false);

                    }
                } catch (Exception e) {
                    listener.onResult(false, null, context.getString(R.string.server_error), false);


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                header.put("Authorization", preferences.loadTokenReal());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches market history for one asset code. The caller supplies the resolution and how many
     * points to return.
     */
    public void getCandles(String resolution, String code, int limit, CandleCallback listener) {

        // Values are joined into the query without encoding, so code and resolution are sent
        // exactly as passed.
        String urll = "https://esb.wallet.example/microservice/market/parameters-history?code=" + code + "&resolution=" + resolution + "&limit=" + limit;
        DebugLog.log("url :" + urll);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, urll, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    CandleResponse data = gson.fromJson(response.toString(), CandleResponse.class);
                    if (data.getMeta().getSuccess()) {

                        listener.callback(true, data.getData(), "");

                    } else {
                        listener.callback(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    DebugLog.log(e.getMessage());
                    listener.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getCandle");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    CandleResponse dat = gson.fromJson(data, CandleResponse.class);
                    if (dat.getMeta().getSuccess()) {
                        listener.callback(true, dat.getData(), "");
                    } else {
                        listener.callback(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    listener.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                // This request and getTrustlineInfo are the only ones that pick the token by
                // environment. All other requests always send loadTokenReal.
                if (AppUtils.isProduction())
                    header.put("Authorization", preferences.loadTokenReal());
                else
                    header.put("Authorization", preferences.loadTokenTest());

                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Requests a sale token. The fields are set before the request is sent, so they already hold
     * this call's values when the response arrives. baseAsset, quoteAsset and countryCode are
     * stored but not sent in the body.
     */
    public void getTokenForMpl(String amount, String baseAsset, String quoteAsset, String countryCode, String ibanNumber, MplTokenCallback listener, String code) {
        this.amount = amount;
        this.baseAsset = baseAsset;
        this.quoteAsset = quoteAsset;
        this.ibanNumber = ibanNumber;
        this.countryCode = countryCode;
        this.code = code;
        this.tokenCallback = listener;

        JSONObject jsonBody = new JSONObject();
        try {
            // A JSONException only aborts the remaining puts. The request is still sent with
            // whatever keys were added before it.
            jsonBody.put("code", code);
            jsonBody.put("amount", amount);
            // gateway is always sent as an empty string.
            jsonBody.put("gateway", "");
            // The issuer key is filled from the ibanNumber argument.
            jsonBody.put("issuer", ibanNumber);
            jsonBody.put("public", AppUtils.getPublicId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://esb.wallet.example/microservice/sale/get-token", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        DebugLog.logWithTag("getTokenForMPL", "token : " + response.toString());
                        try {
                            Gson gson = new Gson();
                            GetTokenMplRequest publicResponse = gson.fromJson(response.toString(), GetTokenMplRequest.class);
                            // unitPrice, price and amount are converted with toString(). If any of
                            // them is absent, the NullPointerException is caught and reported as
                            // the server error instead of success.
                            if (publicResponse.getMeta().getSuccess()) {
                                listener.onResult(publicResponse.getData().getContract(), publicResponse.getData().getToken(),
                                        true, "", "", publicResponse.getData().getUnitPrice().toString(), publicResponse.getData().getPrice().toString(),
                                        publicResponse.getData().getAmount().toString(), publicResponse.getData().getCode(), publicResponse.getData().getGateway(),
                                        publicResponse.getData().getRedirect(), publicResponse.getData().getDisclaimer(),
                                        publicResponse.getData().getDirectDebitStatus(), publicResponse.getData().getDisplay_direct_debit(), publicResponse.getData().getHash());
                            } else {
                                Log.i("MyError", "1");
                                // The failure shape is: contract, token and every value after the
                                // message are null, success is false, the fourth argument is "",
                                // and the fifth carries the message. This message is passed on
                                // without getLocalizedMessage.
                                listener.onResult(null, null, false, "", publicResponse.getMessage(), null, null, null, null, null, null, null, null, null, null);

                            }
                        } catch (Exception e) {
                            Log.i("MyError", "2 : " + e.getMessage());
                            listener.onResult(null, null, false, "", context.getString(R.string.server_error), null, null, null, null, null, null, null, null, null, null);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTokenForMPL");
                try {
                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    GetTokenMplRequest dat = gson.fromJson(data, GetTokenMplRequest.class);

                    // A success flag in an error body yields the same full result as the normal
                    // response.
                    if (dat.getMeta().getSuccess()) {
                        listener.onResult(dat.getData().getContract(), dat.getData().getToken(),
                                true, "", "", dat.getData().getUnitPrice().toString(), dat.getData().getPrice().toString(),
                                dat.getData().getAmount().toString(), dat.getData().getCode(), dat.getData().getGateway(),
                                dat.getData().getRedirect(), dat.getData().getDisclaimer(),
                                dat.getData().getDirectDebitStatus(), dat.getData().getDisplay_direct_debit(), dat.getData().getHash());

                    } else {
                        Log.i("MyError", "3");
                        // Unlike the other failure calls, this one passes "" instead of null in
                        // the twelfth (disclaimer) position.
                        listener.onResult(null, null, false, "", dat.getMessage(), null, null, null, null, null, null, "", null, null, null);

                    }
                } catch (Exception e) {
                    Log.i("MyError", "4");
                    DebugLog.log(e.getMessage());
                    listener.onResult(null, null, false, "", context.getString(R.string.server_error), null, null, null, null, null, null, null, null, null, null);


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return header;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the invitation data for this device. The result is reported as (success, data,
     * message), with data null on failure.
     */
    public void getChildren(GetChildrenCallback callback) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/device/invitation", (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Gson gson = new Gson();
                    ChildrenRequest data = gson.fromJson(response.toString(), ChildrenRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.callback(true, data.getData(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getChildren");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ChildrenRequest dat = gson.fromJson(data, ChildrenRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.callback(true, dat.getData(), "");
                    } else {
                        callback.callback(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    callback.callback(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches trustline info for one asset code. The code is appended to the query unencoded.
     */
    public void getTrustlineInfo(TokenInfoCallback callback, String code) {

        String url = "https://esb.wallet.example/api/wallet/v4.1.0/assets/trustline-info?code=" + code;
        // The response listener logs the raw response under the same tag, so both lines appear
        // together in the log.
        Log.i("sfheff", "1");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.i("sfheff", response.toString());
                    Gson gson = new Gson();
                    TokenInfoRequest data = gson.fromJson(response.toString(), TokenInfoRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.onResult(true, data.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(data.getMessage()));

                    }
                } catch (Exception e) {
                    DebugLog.log("token info : " + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "tokensInfoRequest");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    TokenInfoRequest dat = gson.fromJson(data, TokenInfoRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.onResult(true, dat.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                if (AppUtils.isProduction())
                    header.put("Authorization", preferences.loadTokenReal());
                else
                    header.put("Authorization", preferences.loadTokenTest());

                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }


    /**
     * Loads device configs. The body identifies the platform, the user's name, phone, device name
     * and API level.
     */
    public void getConfigs(ConfigsCallback listener) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("platform", "android");
            // First name and family name are joined with one space into a single name value.
            jsonBody.put("name", preferences.loadFirstName() + " " + preferences.loadFamily());
            jsonBody.put("phone", preferences.loadPhoneNumber());
            jsonBody.put("device_name", AppUtils.getDeviceName());
            jsonBody.put("api", AppUtils.getApiLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://esb.wallet.example/api/wallet/v4.1.0/device/configs", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.log("4 " + response.toString());
                            Gson gson = new Gson();
                            ConfigsResponse publicResponse = gson.fromJson(response.toString(), ConfigsResponse.class);
                            if (publicResponse.getMeta().getSuccess()) {
                                listener.onResult(true, publicResponse.getData(), null);
                            } else {
                                listener.onResult(false, null, getLocalizedMessage(publicResponse.getMessage()));

                            }
                        } catch (Exception e) {
                            DebugLog.log("5");

                            listener.onResult(false, null, context.getString(R.string.server_error));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getConfigs");
                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ConfigsResponse dat = gson.fromJson(data, ConfigsResponse.class);

                    if (dat.getMeta().getSuccess()) {
                        listener.onResult(true, dat.getData(), null);
                    } else {
                        listener.onResult(false, null, getLocalizedMessage(dat.getMessage()));

                    }
                } catch (Exception e) {
                    listener.onResult(false, null, context.getString(R.string.server_error));


                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());

                header.put("Authorization", preferences.loadTokenReal());
                // Only getConfigs and getTrackingCodes send the registry-key header.
                header.put("registry-key", AppUtils.getRegistryKey(context));
                return header;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the tracking-code directory for the current public id.
     */
    public void getTrackingCodes(TrackingCodesCallback callback) {

        // The public id is a path segment here, not a query parameter, so the URL changes whenever
        // the id changes.
        String url = "https://esb.wallet.example/microservice/skyc/tracking-codes/" + AppUtils.getPublicId() + "/directory";
        DebugLog.log("urllll " + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "response track : " + response.toString());
                try {

                    Gson gson = new Gson();
                    SmartTrackingCodesRequest data = gson.fromJson(response.toString(), SmartTrackingCodesRequest.class);

                    if (data.getMeta().getSuccess()) {
                        callback.onResult(true, data.getData(), "");
                    } else {
                        // The server message is passed on as is, without getLocalizedMessage.
                        callback.onResult(false, null, data.getMessage());

                    }
                } catch (Exception e) {
                    Log.i("MyError", "1" + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getTrackingCodes");

                try {

                    String data = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    SmartTrackingCodesRequest dat = gson.fromJson(data, SmartTrackingCodesRequest.class);

                    if (dat.getMeta().getSuccess()) {
                        callback.onResult(true, dat.getData(), "");
                    } else {
                        callback.onResult(false, null, dat.getMessage());

                    }
                } catch (Exception e) {
                    Log.i("MyError", "2" + e.getMessage());
                    callback.onResult(false, null, context.getString(R.string.server_error));


                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                header.put("Public", AppUtils.getPublicId());
                header.put("Accept-Language", getLocale());
                header.put("registry-key", AppUtils.getRegistryKey(context));
                header.put("Authorization", preferences.loadTokenReal());
                header.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return header;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }



    /**
     * Fetches one contract by id. The id is appended to the query string without URL-encoding, so
     * it must already be URL-safe.
     */
    public void getContractDetails(String id, final hb.ContractCallback callback) {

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
                url ,(JSONObject) null,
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

        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, l, l2) {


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
                (JSONObject) null,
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
                (JSONObject) null,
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


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, l2) {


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


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, l2) {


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


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, l2) {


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


        Request<JSONObject> req = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, listener, l2) {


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
        // whatever getIssuer returns for it (an empty string).
        String issuer = AssetRegistry.getInstance().getIssuer(asset_code);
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
        String issuer = AssetRegistry.getInstance().getIssuer(asset_code);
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



    /**
     * Asks the federation service to start the sejam OTP step for the national code held in
     * preferences. The callback gets true/true on success, or false/false with a localized
     * message.
     */
    public void requestSejamOtp(ShaparakInfo callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null. A missing national
            // code therefore posts an empty object.
            jsonRequestBody.put("national_id", preferences.loadNationalCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/api/wallet/v4.1.0/federation/sejam/otp",
                jsonRequestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            OtpSejamResult model = new Gson().fromJson(response.toString(), OtpSejamResult.class);
                            // A body without meta makes getMeta() return null and throw, which the
                            // catch reports as server_error.
                            if (model.getMeta().getSuccess())
                                callback.onResult(true, true, "");
                            else
                                callback.onResult(false, false, getLocalizedMessage(model.getMessage()));
                        } catch (Exception e) {
                            // This catch also traps anything thrown by callback.onResult itself. A
                            // callback that throws is therefore called a second time, now with
                            // server_error. The same holds in every listener of this class.
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "otpRequest");

                        // The error body uses the same envelope as a successful response
                        try {
                            // Volley leaves networkResponse null when no response arrived, as on a
                            // timeout or with no connection. The NullPointerException raised here
                            // lands in the catch, so those cases end as server_error rather than a
                            // crash. new String uses the platform charset, which on Android is
                            // UTF-8.
                            String body = new String(error.networkResponse.data);
                            OtpSejamResult model = new Gson().fromJson(body, OtpSejamResult.class);

                            if (model.getMeta().getSuccess())
                                callback.onResult(true, true, "");
                            else
                                callback.onResult(false, false, getLocalizedMessage(model.getMessage()));
                        } catch (Exception e) {
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                // Only this method and getKycInformation pick the real or test token by network.
                // The other calls here always send the real token.
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        // No retries, so Volley sends this request at most once. The 0 ms initial timeout is
        // handed to the HTTP stack unchanged. Every method in this class uses the same policy.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Fetches the field list of one form segment. The request has no body and carries the
     * registry-key header.
     */
    public void getFormItems(String segmentId, final FormCallback callback) {

        // segmentId is appended to the path without encoding, so it must already be URL-safe.
        String url = "https://api.wallet.example/microservice/federation/segments/" + segmentId + "/fields";
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log(response.toString());
                        try {
                            FormItemsResponse formItemsResponse = new Gson().fromJson(response.toString(), FormItemsResponse.class);
                            if (formItemsResponse.getMeta().getSuccess())
                                callback.onResult(true, formItemsResponse.getData(), "");
                            else
                                callback.onResult(false, null, formItemsResponse.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getFormItems");

                        try {
                            FormItemsResponse formItemsResponse = new Gson().fromJson(new String(error.networkResponse.data), FormItemsResponse.class);
                            if (formItemsResponse.getMeta().getSuccess())
                                callback.onResult(true, formItemsResponse.getData(), "");
                            else
                                callback.onResult(false, null, formItemsResponse.getMessage());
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
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Posts the payment confirmation. refId travels as "signature" and resCode as "hash".
     */
    public void confirmPayment(String refId, String resCode, final PaymentConfirmCallback callback) {
        JSONObject JsonBody = new JSONObject();
        // Neither JSONException can occur here, because the keys are literals and the values are
        // strings. A null refId or resCode just leaves that key out of the body.
        try {
            JsonBody.put("signature", refId);
            JsonBody.put("hash", resCode);
        } catch (JSONException ignored) {
        }
        DebugLog.log(JsonBody.toString());
        Request<JSONObject> req = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/sale/wallet-payment/confirm",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("irt res : " + response.toString());
                        try {
                            RefundFinalRequest formFinalRequest = new Gson().fromJson(response.toString(), RefundFinalRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "payWithIRT");

                        try {
                            RefundFinalRequest formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), RefundFinalRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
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
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        // Volley never resends a confirmation that fails in transit. A server_error result from a
        // timeout therefore does not show that the server left the payment unprocessed.
        req.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(req);
    }

    /**
     * Queries the person record by national code, birth date and postal code, sending no
     * registry-key header.
     */
    public void getPersonInquiry(final InquiryCallback callback, String nationalCode, String birthDate, String postalCode) {
        // The three values are concatenated into the query string without encoding. They must not
        // contain '&', '=', '#', spaces or other characters that need escaping.
        String url = "https://api.wallet.example/microservice/coop/person?national_code=" + nationalCode + "&birth_date=" + birthDate + "&postal_code=" + postalCode;
        Request<JSONObject> inquiryRequest = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            InquiryRequest inquiryRequest = new Gson().fromJson(response.toString(), InquiryRequest.class);
                            if (inquiryRequest.getMeta().getSuccess())
                                callback.onResult(true, inquiryRequest.getData(), "");
                            else
                                callback.onResult(false, null, inquiryRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getInquiry");

                        try {
                            InquiryRequest inquiryRequest = new Gson().fromJson(new String(error.networkResponse.data), InquiryRequest.class);
                            if (inquiryRequest.getMeta().getSuccess())
                                callback.onResult(false, inquiryRequest.getData(), "");
                            else
                                callback.onResult(false, null, inquiryRequest.getMessage());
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

        inquiryRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(inquiryRequest);
    }

    /**
     * Posts a body built by the caller unchanged. The callback gets the SmartTrackingCodesRequest
     * data on success.
     */
    public void postTrackingCodes(JSONObject jsonBody, final TrackingCodesCallback callback) {
        Request<JSONObject> trackingCodeRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/skyc",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SmartTrackingCodesRequest formFinalRequest = new Gson().fromJson(response.toString(), SmartTrackingCodesRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.onResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "postDataForAuth");
                        try {
                            SmartTrackingCodesRequest formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), SmartTrackingCodesRequest.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.onResult(true, formFinalRequest.getData(), "");
                            else
                                callback.onResult(false, null, formFinalRequest.getMessage());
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
                headers.put("registry-key", AppUtils.getRegistryKey(context));
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        trackingCodeRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(trackingCodeRequest);
    }

    /**
     * Posts the caller's body and reports only the memo_hash from the response data, not the whole
     * object.
     */
    public void postMerchantMemo(JSONObject jsonBody, final MerchantMemoCallback callback) {
        Request<JSONObject> trackingCodeRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/skyc/receptor",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            DebugLog.log("body response : " + response.toString());
                            GetMemoForMerchantResponse formFinalRequest = new Gson().fromJson(response.toString(), GetMemoForMerchantResponse.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.callback(true, formFinalRequest.getData().getMemo_hash(), "");
                            else
                                callback.callback(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "1" + e.getMessage());
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "postDataForMerchant");

                        try {
                            GetMemoForMerchantResponse formFinalRequest = new Gson().fromJson(new String(error.networkResponse.data), GetMemoForMerchantResponse.class);
                            if (formFinalRequest.getMeta().getSuccess())
                                callback.callback(true, formFinalRequest.getData().getMemo_hash(), "");
                            else
                                callback.callback(false, null, formFinalRequest.getMessage());
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));
                        }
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


        trackingCodeRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(trackingCodeRequest);
    }


    /**
     * Looks up KYC federation data for this device's public key, using the network-dependent
     * token.
     */
    public void getKycInformation(final FederationCallback2 callback) {
        // Keeps the callback on the instance, and each call overwrites the previous one. The
        // listeners below use the parameter, not this field.
        kycInformationRequest = callback;
        // The public key passes through the application's encoder, and the result is appended to q
        // as-is.
        String url = "https://api.wallet.example/api/wallet/v4.1.0/federation?type=kyc&q=" + WalletApplication.wallet.encode(AppUtils.getPublicKey());
        Request<JSONObject> infoRequest = new JsonObjectRequest(
                Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            GetFederationRequest jsonfedRequestByKeyBody = new Gson().fromJson(response.toString(), GetFederationRequest.class);
                            if (jsonfedRequestByKeyBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestByKeyBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestByKeyBody.getMessage()));
                        } catch (Exception e) {

                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "getKYCInformation");
                try {

                    String body = new String(error.networkResponse.data);
                    GetFederationRequest jsonfedRequestByKeyBody = new Gson().fromJson(body, GetFederationRequest.class);
                    if (jsonfedRequestByKeyBody.getMeta().getSuccess())
                        callback.onResult(jsonfedRequestByKeyBody.getData(), true, "");
                    else
                        callback.onResult(null, false, getLocalizedMessage(jsonfedRequestByKeyBody.getMessage()));
                } catch (Exception e) {
                    callback.onResult(null, false, context.getString(R.string.server_error));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Public", AppUtils.getPublicKey());
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", getLocale());
                if (AppUtils.isMainNet()) {
                    headers.put("Authorization", preferences.loadTokenReal());
                } else {
                    headers.put("Authorization", preferences.loadTokenTest());
                }
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        infoRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(infoRequest);
    }

    /**
     * Sends the filled form segments with PUT.
     */
    public void putFormSegments(JSONObject JsonBody, final FormSegmentsCallback callback) {
        Request<JSONObject> putRequest = new JsonObjectRequest(
                Request.Method.PUT, "https://api.wallet.example/microservice/federation/segments",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("MyError", "response  : " + response.toString());
                        try {
                            PutFormResponse jsonFormPutBody = new Gson().fromJson(response.toString(), PutFormResponse.class);
                            if (jsonFormPutBody.getMeta().getSuccess())
                                callback.onResult(true, jsonFormPutBody.getData(), "");
                            else
                                callback.onResult(false, false, jsonFormPutBody.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "1 : " + e.getMessage());
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "putForm");
                        try {
                            PutFormResponse jsonFormPutBody = new Gson().fromJson(new String(error.networkResponse.data), PutFormResponse.class);
                            if (jsonFormPutBody.getMeta().getSuccess())
                                callback.onResult(true, jsonFormPutBody.getData(), "");
                            else
                                callback.onResult(false, false, jsonFormPutBody.getMessage());
                        } catch (Exception e) {
                            Log.i("MyError", "2 : " + e.getMessage());
                            callback.onResult(false, false, context.getString(R.string.server_error));
                        }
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


        putRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(putRequest);
    }

    /**
     * Requests a key for a custom segment by name. A null segName leaves "name" out of the body,
     * as JSONObject.put drops null values.
     */
    public void getCustomSegmentKey(String segName, final SegmentCallback callback) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("name", segName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> keyforCustomSegRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/microservice/federation/custom-segment",
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DebugLog.log("getKeyForCustomSegment : " + response.toString());
                        try {
                            KeyForCustomSegRequest model = new Gson().fromJson(response.toString(), KeyForCustomSegRequest.class);
                            if (model.getMeta().getSuccess())
                                callback.onSegmentResult(true, model.getData(), "");
                            else
                                callback.onSegmentResult(false, null, model.getMessage());
                        } catch (Exception e) {
                            callback.onSegmentResult(false, null, context.getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "getKeyForCustomSegment");
                        try {
                            KeyForCustomSegRequest model = new Gson().fromJson(new String(error.networkResponse.data), KeyForCustomSegRequest.class);
                            if (model.getMeta().getSuccess())
                                callback.onSegmentResult(true, model.getData(), "");
                            else
                                callback.onSegmentResult(false, null, model.getMessage());
                        } catch (Exception e) {
                            callback.onSegmentResult(false, null, context.getString(R.string.server_error));
                        }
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

        keyforCustomSegRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(keyforCustomSegRequest);

    }

    /**
     * Registers the account with the federation service. Unlike the other methods, it sends
     * publickey2 as the Public header.
     */
    public void registerAccount(JSONObject JsonBody, String publickey2, final FederationInfo callback) {
        // getHeaders reads this field only when Volley sends the request. If registerAccount is
        // called again before the first request is dispatched, both requests carry the newer key.
        publicKey2 = publickey2;
        Request<JSONObject> fedRequest = new JsonObjectRequest(
                Request.Method.POST, "https://api.wallet.example/api/wallet/v4.1.0/federation",
                JsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            RegisterUserRequest jsonfedRequestBody = new Gson().fromJson(response.toString(), RegisterUserRequest.class);
                            if (jsonfedRequestBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestBody.getMessage()));
                        } catch (Exception e) {

                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logRequestError(error, "registerAccount");

                        try {

                            RegisterUserRequest jsonfedRequestBody = new Gson().fromJson(new String(error.networkResponse.data), RegisterUserRequest.class);
                            if (jsonfedRequestBody.getMeta().getSuccess())
                                callback.onResult(jsonfedRequestBody.getData(), true, "");
                            else
                                callback.onResult(null, false, getLocalizedMessage(jsonfedRequestBody.getMessage()));
                        } catch (Exception e) {
                            callback.onResult(null, false, context.getString(R.string.server_error));
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Public is the key passed into registerAccount, not AppUtils.getPublicKey(), and
                // this request sends no registry-key header.
                headers.put("Public", publicKey2);
                headers.put("Accept-Language", getLocale());
                headers.put("Authorization", preferences.loadTokenReal());
                headers.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return headers;
            }
        };

        fedRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(fedRequest);
    }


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
        // DELETE is sent with a JSON body. Only the 2xx path reports success.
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
                            callback.onResult(true, revokeCertificateRequest.getData(), revokeCertificateRequest.getMessage());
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

    public void requestCrowdFunding(CrowdFundingCallback callback) {
        int method;
        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/crowdfunding";

        method = Request.Method.GET;


        Request<JSONObject> jsonRequest = new JsonObjectRequest(method, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    DebugLog.log(response.toString());
                    CrowdFundingRequest result = new Gson().fromJson(response.toString(), CrowdFundingRequest.class);

                    // If the body has no meta, getMeta() returns null and this throws. The catch
                    // turns that into server_error, as it also does for a null message inside
                    // getLocalizedMessage.
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(result.getData(), true, "");
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {
                    DebugLog.log("E: " + e.getMessage());
                    callback.onResult(null, false, context.getString(R.string.server_error));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "senCrowdFundingRequest");

                try {
                    // networkResponse is null when no HTTP response arrived, for example with no
                    // connection or a timeout. This line then throws, and the catch reports
                    // server_error. The error body is parsed with the same model as a normal
                    // response, so a non-2xx body whose meta says success is still passed on as a
                    // success.
                    String _response = new String(error.networkResponse.data);
                    CrowdFundingRequest result = new Gson().fromJson(_response, CrowdFundingRequest.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(result.getData(), true, "");
                    } else {
                        callback.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {
                    callback.onResult(null, false, context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Accept-Language", getLocale());
                params.put("Public", AppUtils.getPublicKey());
                // the token depends on which network is active
                if (AppUtils.isMainNet()) {
                    params.put("Authorization", preferences.loadTokenReal());
                } else {
                    params.put("Authorization", preferences.loadTokenTest());

                }
                // The version name gets a fixed prefix, so a version name of "3.2" is sent as
                // "android_v3.2".
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        // Zero retries means Volley sends each request once and never resends it after a timeout,
        // so a POST that reached the server is not repeated. Volley's HurlStack passes the timeout
        // of 0 to HttpURLConnection, where 0 means no time limit. Every method in this class uses
        // this same policy.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    public void getMarketCounter(String type, CounterCallback callback) {

        // type is appended without URL encoding, so it must already be a valid query value.
        String url = "https://esb.wallet-service.example/microservice/market/counter?network=" + type;
        Request<JSONObject> jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            MarketCounterResponse result = new Gson().fromJson(response.toString(), MarketCounterResponse.class);

                            if (result.getMeta().getSuccess()) {
                                callback.callback(true, result.getData(), "");
                            } else {
                                // The message is passed on as the model returns it, without going
                                // through getLocalizedMessage.
                                callback.callback(false, result.getData(), result.getMessage());
                            }
                        } catch (Exception e) {
                            callback.callback(false, null, context.getString(R.string.server_error));

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        logRequestError(error, "getMarketCounter");

                        try {
                            String res = new String(error.networkResponse.data);
                            MarketCounterResponse result = new Gson().fromJson(res, MarketCounterResponse.class);

                            // An error response here is always reported as a failure with an empty
                            // message, even when its body parses. Only the data from the body is
                            // passed on, and it is null if parsing fails.
                            callback.callback(false, result.getData(), "");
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
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Posts pdfSign under "pdf_id", invoiceId under "user_id" and certificateId under "cert".
     */
    public void sendCertificateToSabteMan(String pdfSign, String invoiceId, String certificateId, SignCallback callback) {
        JSONObject jsonRequest = new JSONObject();
        // org.json removes a key when its value is null, so a null argument leaves that field out
        // of the body rather than sending null.
        try {
            jsonRequest.put("pdf_id", pdfSign);
            jsonRequest.put("user_id", invoiceId);
            jsonRequest.put("cert", certificateId);

        } catch (JSONException e) {

        }

        String url = "https://esb.wallet-service.example/microservice/sabtman/Register";

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    DebugLog.log("sabteman :" + response.toString());

                    RegisterSabteManResponse result = new Gson().fromJson(response.toString(), RegisterSabteManResponse.class);

                    // Any response that parses is reported as success, because meta is not checked
                    // here.
                    callback.onResult(true, result, "");
                } catch (Exception e) {
                    callback.onResult(false, null, context.getString(R.string.server_error));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendCertificateToSabteMan");
                // The error body is not read, so every failure reaches the caller as server_error.
                callback.onResult(false, null, context.getString(R.string.server_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(postRequest);
    }

    public void getMerchantInfo(MerchantInfoCallback callback) {

        // The public key is placed in the query string exactly as returned, and is also sent in
        // the Public header.
        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/federation/merchant?public=" + AppUtils.getPublicKey();

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    GetMerchantRequest networkResponse = new Gson().fromJson(response.toString(), GetMerchantRequest.class);

                    if (networkResponse.getMeta().getSuccess()) {

                        callback.onResult(true, networkResponse.getData(), "");
                    } else {
                        callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));

                    }
                } catch (Exception e) {

                    callback.onResult(false, null, context.getString(R.string.server_error));

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                logRequestError(error, "getMerchantInfo");

                try {
                    String responseBody = new String(error.networkResponse.data);
                    GetMerchantRequest networkResponse = new Gson().fromJson(responseBody, GetMerchantRequest.class);

                    if (networkResponse.getMeta().getSuccess()) {
                        callback.onResult(true, networkResponse.getData(), "");
                    } else {
                        if (error.networkResponse.statusCode == 401) {
                            callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));

                        } else {
                            callback.onResult(false, null, getLocalizedMessage(networkResponse.getMessage()));
                        }
                    }

                } catch (Exception e) {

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
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);


    }

    /**
     * Posts the bank code, the expiration date and the three limits taken from data.
     */
    public void sendDirectDebitInfo(DirectDebitSendCallback callback, DirectDebitSendData data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bank_code", data.getBankCode());
            obj.put("expiration_date", data.getExpirationDate());
            obj.put("max_daily_transaction_count", data.getMaxDailyTransactionCount());
            obj.put("max_monthly_transaction_count", data.getMaxMonthlyTransactionCount());
            obj.put("max_transaction_amount", data.getMaxTransactionAmount());
        } catch (JSONException e) {
            // If a put fails, the request still goes out carrying only the fields added before the
            // failure.
            e.printStackTrace();

        }

        Log.i("MyError", "obj : " + obj.toString());

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/direct-debit";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("MyError", "resppppp : " + response.toString());

                try {

                    DirectDebitSendResponse result = new Gson().fromJson(response.toString(), DirectDebitSendResponse.class);

                    if (result.getMeta().getSuccess()) {
                        callback.direcDebitSendCallback(true, result.getData(), "");
                    } else {
                        callback.direcDebitSendCallback(false, null, getLocalizedMessage(result.getMessage()));
                    }

                } catch (Exception e) {

                    Log.i("MyError", "faileddddd1 : " + e.getMessage());
                    callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "sendDirectDebitInfo");

                try {

                    String res = new String(error.networkResponse.data);
                    DirectDebitSendResponse result = new Gson().fromJson(res, DirectDebitSendResponse.class);

                    if (result.getMeta().getSuccess()) {
                        callback.direcDebitSendCallback(true, result.getData(), "");
                    } else {
                        callback.direcDebitSendCallback(false, null, getLocalizedMessage(result.getMessage()));
                    }


                } catch (Exception e) {

                    Log.i("MyError", "faileddddd2 : " + e.getMessage());
                    callback.direcDebitSendCallback(false, null, context.getString(R.string.server_error));

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }


    /**
     * Returns the "fa" or "en" string of response, chosen by the stored language. If the chosen
     * key is missing, the server_error text is returned instead.
     */
    public String getLocalizedText(JSONObject response) {
        try {
            if (preferences.isFa()) {
                return response.getString("fa");
            } else {
                return response.getString("en");
            }
        } catch (Exception e) {
            return context.getString(R.string.server_error);
        }

    }

    /**
     * Sends accountId under "nonce", phone under "invited" and the encoded public key under
     * "public".
     */
    public void sendInvitation(String accountId, String phone, InviteCallback callback) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("nonce", accountId);
            obj.put("invited", phone);
            obj.put("public", WalletApplication.wallet.encode(AppUtils.getPublicKey()));
        } catch (JSONException e) {

        }

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/invitation";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a "results" value of exactly "added" counts as sent. A missing key
                    // throws and shows ErrorGettingInformation rather than server_error.
                    if (response.getString("results").equals("added")) {
                        callback.callback(true, context.getString(R.string.invitationHaseBeenSentSuccessful));
                    } else {
                        callback.callback(false, context.getString(R.string.server_error));
                    }

                } catch (Exception e) {
                    callback.callback(false, context.getString(R.string.ErrorGettingInformation));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendInvitation");


                try {
                    // If networkResponse is null this throws, and the outer catch reports
                    // server_error.
                    int statusCode = error.networkResponse.statusCode;

                    switch (statusCode) {
                        case 400:

                            try {
                                String errorResponse = new String(error.networkResponse.data);
                                JSONObject response = new JSONObject(errorResponse);

                                // "duplicate", "quota" and "own" all lead to the same
                                // already-invited message.
                                if (response.getString("results").equals("duplicate") || response.getString("results").equals("quota") || response.getString("results").equals("own")) {
                                    callback.callback(false, context.getString(R.string.thisRecipientHasBeenInvitedAlready));
                                } else if (response.getString("results").equals("disabled")) {
                                    callback.callback(false, context.getString(R.string.invitationSystemIsDisabledNow));
                                } else {
                                    callback.callback(false, context.getString(R.string.server_error));
                                }
                            } catch (Exception e) {
                                callback.callback(false, context.getString(R.string.server_error));

                            }
                            break;
                        case 401:
                            callback.callback(false, context.getString(R.string.server_error));

                            break;
                        case 500:
                            callback.callback(false, context.getString(R.string.server_error));
                            break;
                    }
                } catch (Exception e) {
                    callback.callback(false, context.getString(R.string.server_error));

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
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * obj is posted exactly as given. On failure the callback receives false for the data, along
     * with the server's message without localization.
     */
    public void addCustomSegment(JSONObject obj, CustomSegmentCallback callback) {

        String url = "https://esb.wallet-service.example/microservice/federation/custom-segment/fields";
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    AddCustomSegmentResponse result = new Gson().fromJson(response.toString(), AddCustomSegmentResponse.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(true, result.getData(), "");
                    } else {
                        callback.onResult(false, false, result.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "addCustomSegment");

                try {
                    String _response = new String(error.networkResponse.data);
                    AddCustomSegmentResponse result = new Gson().fromJson(_response, AddCustomSegmentResponse.class);
                    if (result.getMeta().getSuccess()) {
                        callback.onResult(true, result.getData(), "");
                    } else {
                        callback.onResult(false, false, result.getMessage());
                    }
                } catch (Exception e) {
                    callback.onResult(false, false, context.getString(R.string.server_error));

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Public", AppUtils.getPublicKey());
                params.put("Accept-Language", getLocale());
                params.put("registry-key", AppUtils.getRegistryKey(context));
                params.put("Authorization", preferences.loadTokenReal());
                params.put("platform-version", "android_v" + WalletApplication.Companion.getAppVersion());
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * There is no null check here. A null message throws, and every caller in this class makes
     * this call inside a try that turns the exception into server_error.
     */
    public String getLocalizedMessage(Message message) {
        if (preferences.isFa()) {
            return message.getFa();
        } else {
            return message.getEn();
        }
    }

    public void sendFederationRequest(boolean commercial, String _public, String pin, FederationInfo listener) {

        JSONObject obj = new JSONObject();
        // These fields hold the flag and listener from the most recent call. The response itself
        // is delivered to the listener argument, not to the field.
        commercialFlag = commercial;
        assetListener = listener;

        try {


            // "type" is sent only for commercial requests. For other requests the key is absent
            // rather than set to a different value.
            if (commercial) {
                obj.put("type", "commercial");

            }
            obj.put("public", _public);
            // The pin argument is sent under "signature".
            obj.put("signature", pin);
        } catch (Exception e) {
            DebugLog.log("error : " + e.getMessage());
        }

        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/federation";

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    RegisterUserRequest result = new Gson().fromJson(response.toString(), RegisterUserRequest.class);
                    if (result.getMeta().getSuccess()) {
                        listener.onResult(result.getData(), true, "");
                    } else {

                        listener.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }
                } catch (Exception e) {

                    listener.onResult(null, false, context.getString(R.string.server_error));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logRequestError(error, "sendKYCData");


                try {

                    String _response = new String(error.networkResponse.data);
                    RegisterUserRequest result = new Gson().fromJson(_response, RegisterUserRequest.class);

                    if (result.getMeta().getSuccess()) {
                        listener.onResult(result.getData(), true, "");
                    } else {

                        listener.onResult(null, false, getLocalizedMessage(result.getMessage()));
                    }
                } catch (Exception e) {

                    listener.onResult(null, false, context.getString(R.string.server_error));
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
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    /**
     * The response body is ignored and errors are only logged, so the caller receives no result.
     * jsonToSend is appended without encoding and must already be valid in a query string.
     */
    public void requestBackupFile(String jsonToSend) {


        String url = "https://esb.wallet-service.example/api/wallet/v4.1.0/device/security/backup-file?mode=" + jsonToSend;
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                logRequestError(error, "backupReport");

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
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonRequest);
    }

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
        requestQueue.add(jsonArrayRequest);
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
            jsonKycData.put("signature", MessageSigner.Companion.signString(context, phoneNumber));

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
        requestQueue.add(jsonArrayRequest);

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
        requestQueue.add(jsonArrayRequest);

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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);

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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);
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
        requestQueue.add(jsonArrayRequest);

    }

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
            requestBody.put("contract_id", dataModel.getContract_id());
            requestBody.put("signer_public", dataModel.getSigner_public());
            requestBody.put("signed_hash", dataModel.getSigned_hash());
            requestBody.put("status", dataModel.getStatus());
            requestBody.put("signed_file_name", dataModel.getSigned_file_name());
            requestBody.put("old_ipfs_address", dataModel.getOld_ipfs_address());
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
            jsonRequestBody.put("owner_public", submitNewContract.getOwner_public());
            jsonRequestBody.put("file_name", submitNewContract.getFile_name());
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
     * Renews the access token through device/verify with the stored refresh token. On success the
     * new refresh token and then the new access token are stored before onSuccess runs.
     */
    public void refreshToken(String refreshMode, String registryCode, String publicKey2, RefreshTokenCallback callback) {
        verifyDevice(refreshMode, registryCode, publicKey2, (token, success, message, invitationCode, newUser, refreshToken, statusCode) -> {
            if (success) {
                preferences.setRefreshToken(refreshToken);
                preferences.saveTokenReal(token);
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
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
                            progressView.report("editKYCData");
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
                 httpResponse = ServerOverride.client().newCall(request2).execute();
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
