/*
 * Runs the card-to-card payment flow as a chain of REST callbacks. requestAuthorization fetches
 * the SDK config; on success the merchant is verified. A valid merchant leads straight to the card
 * list when already registered, or to registration first, whose working key and user id are stored
 * before cards load. The bank list follows the card list. The user then calls startAppBlock, whose
 * success authorizes the transfer and keeps the transfer sign data in authToken, and startTransfer
 * signs with it. Each step has its own retry counter reset on success, and terminal failures set a
 * payment status and close the view.
 */
package ir.draritra.paymentmodule.Screen.CardToCard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import ir.draritra.paymentmodule.Helper.AppConfig;
import ir.draritra.paymentmodule.Helper.CardUtils2;
import ir.draritra.paymentmodule.Helper.DateHelper;
import ir.draritra.paymentmodule.Model.SdkConfigResponse;
import ir.draritra.paymentmodule.Model.requests.SdkConfigRequest;
import ir.draritra.paymentmodule.Model.activation.ActivationRequest;
import ir.draritra.paymentmodule.Model.activation.TerminalMerchantInfo;
import ir.draritra.paymentmodule.Model.card.CardHolderRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardRequest;
import ir.draritra.paymentmodule.Model.cardtocard.CardToCardVerifyRequest;
import ir.draritra.paymentmodule.Model.responses.card.CardInfo;
import ir.draritra.paymentmodule.Model.responses.card.CardTokensResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.MerchantVerifyResponse;
import ir.draritra.paymentmodule.Model.responses.merchant.WorkingKeyResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.AccountTransferResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.CtcTokenResponse;
import ir.draritra.paymentmodule.Model.responses.transfer.TransferStatusResponse;
import ir.draritra.paymentmodule.Rest.ApiClient;
import ir.draritra.paymentmodule.Rest.ApiInterface;
import ir.draritra.paymentmodule.Rest.RestCallbacks;
import ir.draritra.paymentmodule.Rest.RestRequests;
import ir.draritra.paymentmodule.Rest.ErrorMessageCallback;
import ir.draritra.paymentmodule.Rest.SimpleResponseCallback;
import ir.draritra.paymentmodule.Rest.SuccessStringCallback;
import ir.draritra.paymentmodule.Screen.Main.MainPresenter;
import ir.draritra.paymentmodule.Screen.base.BasePresenter;
import ir.draritra.paymentmodule.auth.AuthProvider;

import java.util.ArrayList;

public final class CardToCardPresenter extends BasePresenter<CardToCardContract.CardToCardView> implements CardToCardContract.CardToCardListener {

    /**
     * Counters are incremented before this check, so a step is tried at most three times: failures
     * one and two retry, and the third gives up.
     */
    private final int maxRetries = 3;

    Context context;
    String bankName;
    ArrayList<CardInfo> cardList;
    /**
     * Set from the transfer sign data when startAppBlock succeeds and used by startTransfer to
     * sign its call; it stays empty until then.
     */
    String authToken = "";


    String token, cardNumber, merchantId, amount, transactionId, transactionKey;

    /**
     * Counts startAppBlock retries only and is reset only when a block call succeeds.
     */
    int authorizeRetries = 0;
    CardToCardVerifyRequest transferRequest;

    private int configRetries = 0;
    private int registerRetries = 0;
    private int bankListRetries = 0;
    private int cardInfoRetries = 0;
    /**
     * Counts loadCardList attempts; card info fetches are counted by cardInfoRetries.
     */
    private int cardListRetries = 0;
    private int transferRetries = 0;
    private int blockRetries = 0;
    private int statusRetries = 0;
    private int merchantRetries = 0;
    private int tokenRetries = 0;
    private int[] retryDelays = new int[]{1, 3, 3, 5, 5, 7, 9};

    /**
     * The view is attached first so that every later callback can reach it through getView().
     */
    public CardToCardPresenter(CardToCardContract.CardToCardView view, Context context, String bankName, String cardNumber, String merchantId, String amount, String token, String transactionId, String transactionKey) {
        attachView(view);
        this.context = context;
        this.bankName = bankName;
        this.cardNumber = cardNumber;
        this.merchantId = merchantId;
        this.amount = amount;
        this.token = token;
        this.transactionId = transactionId;
        this.transactionKey = transactionKey;
    }

    @Override
    public void onWorkingKeyReceived(WorkingKeyResponse response) {
        // Registration succeeded, so its retry count starts over.
        registerRetries = 0;
        CardUtils2.setWorkingKey(context, response.workingKey);
        // Long.parseLong throws NumberFormatException if the user id from the server is not
        // numeric.
        CardUtils2.setUserId(context, Long.valueOf(Long.parseLong(response.userId)));
        CardUtils2.setToken(context, this.token);
        CardUtils2.setBankName(context, this.bankName);
        ApiClient.setAuthProvider(new AuthProvider(response.workingKey));
        // Runs only after the key, user id, token and bank name are stored, because loadCardInfo
        // reads the user id back from storage.
        loadCardInfo();
    }

    /**
     * Registers the device with the token as both code and confirmation code. The view is reset
     * and put in loading state on every attempt, including retries from onActivationTimeout.
     */
    private void requestWithCode(String token) {
        getView().setLoading(true);
        getView().resetView();
        String deviceId = CardUtils2.getDeviceId();
        String deviceInfo = CardUtils2.getDeviceInfo(context);
        ApiClient.resetClient();
        String authHeader = AuthProvider.getSignature();
        ActivationRequest baleRegister = new ActivationRequest(context, "00000", deviceId, deviceInfo, authHeader, "");
        baleRegister.code = token;
        baleRegister.confirmationCode = token;
        baleRegister.referrer = null;
        baleRegister.bankName = bankName;
        RestRequests.registerBale(context, baleRegister, this);
    }

    /**
     * Builds the card request from the stored user id, so that id must already be saved when this
     * runs.
     */
    private void loadCardInfo() {
        CardHolderRequest cardRequest = new CardHolderRequest(context, CardUtils2.getUserId(context));
        RestRequests.getCardList2(context, cardRequest, this);
    }

    @Override
    public void onCardListReceived(CardTokensResponse response) {
        cardInfoRetries = 0;
        // Cards are kept and shown before the bank list is requested. The bank request therefore
        // starts only after a successful card fetch or through the fallbacks in onCardListTimeout
        // and onCardListFailed.
        cardList = response.cardTokens;
        getView().showCardList(cardList);
        loadBankList();
    }

    @Override
    public void onTerminalReceived() {
        cardListRetries = 0;
    }

    @Override
    public void onTerminalTimeout() {
        // After the third timeout nothing more is sent and no message reaches the view from this
        // path.
        if (++cardListRetries < maxRetries) {
            loadCardList();
        }
    }

    @Override
    public void onActivationTimeout() {
        // Each retry calls requestWithCode again with the same token; the third timeout ends the
        // flow as a failed initialization.
        if (++registerRetries < maxRetries) {
            requestWithCode(token);
        } else {
            onActivationFailed();
        }
    }

    @Override
    public void onActivationFailed() {
        // Also reached from both config callbacks once their retries run out; those callers clear
        // the loading state before calling here.
        setStatus(MainPresenter.PaymentStatus.FAILED_INIT, null);
        getView().finishWithFailure();
    }

    @Override
    public void onConfigTimeout() {
        // onConfigTimeout and onConfigFailed share configRetries, so their failures add up toward
        // one limit.
        if (++configRetries < maxRetries) {
            requestAuthorization();
        } else {
            getView().setLoading(false);
            onActivationFailed();
        }
    }

    @Override
    public void onConfigFailed() {
        // A retry restarts from requestAuthorization, which clears the stored auth token and sends
        // the config request again.
        if (++configRetries < maxRetries) {
            requestAuthorization();
        } else {
            getView().setLoading(false);
            onActivationFailed();
        }
    }

    private void loadBankList() {
        // Built fresh on each call. Both outcomes clear loading and show the retry dialog, and the
        // error path passes null results to the view.
        RestCallbacks.CardToCardCallback listener = new RestCallbacks.CardToCardCallback() {
            @Override
            public void onBankListError() {
                getView().setLoading(false);
                getView().showCardResults(null);
                getView().showRetryDialog();
            }

            @Override
            public void onBankListReceived(CardResults bankList) {
                getView().setLoading(false);
                getView().showRetryDialog();
                getView().showCardResults(bankList);
            }
        };
        // Signed with an empty sign string, unlike the authorize and transfer calls, which pass
        // sign data issued by the server.
        ApiClient.getSignedClient(context, "").create(ApiInterface.class).cardToCardBankList()
                .enqueue(new ir.draritra.paymentmodule.Rest.CardToCardCallback(listener));
    }

    @Override
    public void onCardListTimeout() {
        // After three timeouts the card list is skipped and the bank list still loads, so the
        // screen continues without saved cards.
        if (++cardInfoRetries < maxRetries)
            loadCardInfo();
        else
            loadBankList();
    }

    @Override
    public void onCardListFailed() {
        // A failed card fetch is not retried; the flow moves straight on to the bank list.
        loadBankList();
    }

    public void loadCardList() {
        // Sends whatever request the view builds; onTerminalTimeout calls this again for its
        // retries.
        RestRequests.addCard2(context, getView().getRequest(), this);
    }

    @Override
    public void onConfigReceived(SdkConfigResponse sdkConfigResponse) {
        // Server date, time and app config go into static fields, so every reader of DateHelper
        // and AppConfig sees the new values.
        DateHelper.serverDateTime = sdkConfigResponse.serverDateTime;
        AppConfig.config = sdkConfigResponse.appConfig;
        String.format("onGetConfigurationSuccess(%s)", Long.valueOf(sdkConfigResponse.serverTime));
        // A disabled SDK ends the flow at once with DISABLED status, before any token is stored or
        // the merchant is checked.
        if (!sdkConfigResponse.enabled) {
            getView().setLoading(false);
            setStatus(MainPresenter.PaymentStatus.DISABLED, null);
            getView().finishWithFailure();
            return;
        }
        configRetries = 0;
        // The fresh auth token replaces the one cleared in requestAuthorization, before the
        // merchant check is sent.
        CardUtils2.setAuthToken(context, sdkConfigResponse.authToken);
        // Assigns DateHelper.serverTime and passes that same value to setServerTime in one
        // expression.
        DateHelper.setServerTime(DateHelper.serverTime = sdkConfigResponse.serverTime);
        requestMerchantInfo(transactionId, transactionKey);
    }

    @Override
    public void onMerchantVerified(MerchantVerifyResponse response) {
        // isRegistered decides whether the stored working key can be reused. If it can, the key
        // becomes the auth provider before cards load; otherwise the device registers first.
        if (response.merchantVerify.isValid) {
            if (isRegistered(context, token)) {
                ApiClient.setAuthProvider(new AuthProvider(CardUtils2.getWorkingKey(context)));
                loadCardInfo();
            } else
                requestWithCode(token);
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Internal Error");
            setStatus(MainPresenter.PaymentStatus.FAILED_MERCHANT, null);
            getView().finishWithFailure();
        }
    }

    @Override
    public void onMerchantVerifyTimeout() {
        // Timeouts and server errors share merchantRetries, so any mix of three failures ends with
        // FAILED_MERCHANT.
        if (++merchantRetries < maxRetries) {
            requestMerchantInfo(transactionId, transactionKey);
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Timeout");
            setStatus(MainPresenter.PaymentStatus.FAILED_MERCHANT, null);
            getView().finishWithFailure();
        }
    }

    @Override
    public void onMerchantVerifyServerError() {
        if (++merchantRetries < maxRetries) {
            requestMerchantInfo(transactionId, transactionKey);
        } else {
            getView().setLoading(false);
            Log.d("SADAD SDK", "RESULT_2 <-> Server Internal Error");
            setStatus(MainPresenter.PaymentStatus.FAILED_MERCHANT, null);
            getView().finishWithFailure();
        }
    }

    @Override
    public void requestAuthorization() {
        getView().setLoading(true);
        CardUtils2.setAuthToken(context, ""); //delete auth token if exists
        SdkConfigRequest sdkConfigRequest = new SdkConfigRequest();
        sdkConfigRequest.transactionId = transactionId;
        sdkConfigRequest.transactionKey = transactionKey;
        // The same token fills both merchantToken and token.
        sdkConfigRequest.merchantToken = sdkConfigRequest.token = token;
        sdkConfigRequest.platformType = "1";
        sdkConfigRequest.sdkVersion = "SDK;Android;3;GHOGHNOOS_1";
        sdkConfigRequest.packageName = context.getPackageName();
        RestRequests.postSdkConfig(context, sdkConfigRequest, this);
    }

    @Override
    public void startAppBlock(CardToCardRequest request) {
        // Loading stays on across the block call and, on success, the authorize call; every path
        // that ends the sequence turns it off again.
        getView().setLoading(true);
        RestCallbacks.CtcBlockCallback listener = new RestCallbacks.CtcBlockCallback() {

            @Override
            public void onError(String token) {
                getView().setLoading(false);
                // A failure is retried up to twice, each time 500 ms later on the main thread with
                // a fresh request time. The third error falls through to the message switch below.
                if (++authorizeRetries < maxRetries) {
                    final Handler HandlerSdkConfig = new Handler(Looper.getMainLooper());
                    HandlerSdkConfig.postDelayed(() -> {
                        // Refresh the request time before sending it again
                        request.requestTime = DateHelper.getCurrentTime();
                        startAppBlock(request);
                    }, 500);
                } else {
                    // An empty error and the marker "nonet" map to fixed messages; any other text
                    // is shown to the user unchanged.
                    switch (token) {
                        case "":
                            getView().showErrorMessage("عملیات ناموفق بود");
                            break;
                        case "nonet":
                            getView().showErrorMessage("بروز خطا در ارتباط، دوباره تلاش کنید");
                            break;
                        default:
                            getView().showErrorMessage(token);
                            break;
                    }
                }
            }

            @Override
            public void onSuccess(CtcTokenResponse response) {
                authorizeRetries = 0;
                // Both sign strings are required: authorizeSignData signs the authorize call made
                // here, and transferSignData is kept for startTransfer.
                if (!TextUtils.isEmpty(response.authorizeSignData) && !TextUtils.isEmpty(response.transferSignData)) {
                    authToken = response.transferSignData;
                    // Kept in a field because the authorize success hands it to the view together
                    // with the transfer response.
                    transferRequest = new CardToCardVerifyRequest(context, response.ctcToken);
                    String signData = response.authorizeSignData;
                    signData = signData == null ? "" : signData;
                    RestCallbacks.CtcAuthorizeCallback listener = new RestCallbacks.CtcAuthorizeCallback() {
                        @Override
                        public void onSuccess(AccountTransferResponse transferResponse) {
                            getView().setLoading(false);
                            getView().showTransferResult(transferResponse, transferRequest);
                        }

                        @Override
                        public void onError(String message) {
                            getView().setLoading(false);
                            switch (message) {
                                case "":
                                    getView().showErrorMessage("عملیات ناموفق بود");
                                    break;
                                case "nonet":
                                    getView().showErrorMessage("بروز خطا در ارتباط، دوباره تلاش کنید");
                                    break;
                                default:
                                    getView().showErrorMessage(message);
                                    break;
                            }
                        }
                    };
                    ApiClient.getSignedClient(context, signData).create(ApiInterface.class).cardToCardAuthorize(transferRequest)
                            .enqueue(new SuccessStringCallback(listener));
                } else {
                    getView().setLoading(false);
                    getView().showErrorMessage("عملیات ناموفق بود. لطفا لحظاتی دیگر مجددا تلاش نمایید");
                }
            }
        };
        // The request's JSON form is passed to getAuthClient along with the call itself.
        String requestBody = RestRequests.toJson(request);
        ApiClient.getAuthClient(context, requestBody).create(ApiInterface.class).cardToCardAppBlock(request)
                .enqueue(new SimpleResponseCallback(listener));
    }

    @Override
    public void startTransfer(CardToCardVerifyRequest request) {
        getView().setLoading(true);
        // This local copy shadows the field, and a null field becomes an empty sign string.
        String authToken = this.authToken == null ? "" : this.authToken;
        RestCallbacks.CtcTransferCallback listener = new RestCallbacks.CtcTransferCallback() {
            @Override
            public void onSuccess(TransferStatusResponse statusResponse) {
                getView().setLoading(false);
                getView().showTransferStatus(statusResponse);
                // When the view asks for it, the card request is sent again after the status is
                // shown.
                if (getView().shouldRetry())
                    loadCardList();
            }

            @Override
            public void onError(String message) {
                getView().setLoading(false);
                switch (message) {
                    case "":
                        getView().showErrorMessage("عملیات ناموفق بود");
                        break;
                    case "nonet":
                        getView().showErrorMessage("بروز خطا در ارتباط، دوباره تلاش کنید");
                        break;
                    default:
                        getView().showErrorMessage(message);
                        break;
                }
            }
        };
        // Errors here are not retried; they go straight to the same message mapping that
        // startAppBlock uses.
        ApiClient.getSignedClient(context, authToken).create(ApiInterface.class).cardToCardTransfer(request)
                .enqueue(new ErrorMessageCallback(listener));
    }

    private void requestMerchantInfo(String transactionId, String transactionKey) {
        // Called on the first config success and again from both merchant retry paths.
        TerminalMerchantInfo requestBody = new TerminalMerchantInfo(transactionId, transactionKey);
        RestRequests.verifyMerchant2(context, requestBody, this);
    }

}
