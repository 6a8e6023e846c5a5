/*
 * Sends payment-session and payment-transaction requests through one shared Volley queue, turns
 * their JSON replies into response models, and passes the results to registered observers.
 * startPayment posts the session token, stores the returned nonce, logo URL and saved cards, and
 * reports through notifyCallbacks. requestPayment posts the payment details and reports key/value
 * results through notifyListeners. getInstance or init must run before either request method,
 * because they create the static queue both of them use. Almost every method also advances the
 * static counters seedCounter and tempIndex, and the parity of those counters selects branches.
 */
package app.payment;

import android.content.Context;

import callback.ListenerHandle;
import callback.PaymentCallback;
import callback.StatusListener;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CardInfo2;
import model.ConfirmationData;
import model.AppSettings;
import model.KeyValueItem;
import model.PaymentInfo;
import model.OrderInfo;
import model.PaymentResponse;

public final class PaymentManager2 {
    // counters that drive the parity checks in the methods below
    private static int    seedCounter;
    /**
     * Starts at 1. Every assignment to either counter takes a sum modulo 128, so after their first
     * update both stay within 0..127.
     */
    private static int    tempIndex   = 1;
    /**
     * Table that decode copies its working slice from, starting at iv[0] and taking iv[1]
     * characters.
     */
    private static char[] keyChars    = {};

    /**
     * Observers for startPayment results. Because this is a set, adding the same object twice
     * registers it once, and the order of notification is unspecified.
     */
    private HashSet<PaymentCallback> callbacks       = new HashSet<PaymentCallback>();
    /**
     * Observers for requestPayment results, reached through notifyListeners.
     */
    private HashSet<ListenerHandle> listeners       = new HashSet<ListenerHandle>();
    /**
     * Observers reached through notifyStatusListeners; addStatusListener fills this set.
     */
    private HashSet<StatusListener> statusListeners = new HashSet<StatusListener>();

    /**
     * Single shared manager. getInstance creates it once, while init always replaces it.
     */
    private static PaymentManager2 instance;
    private        Context             context;
    /**
     * Created by the first getInstance or init call from the context it receives, then reused by
     * every later call whatever context those calls pass.
     */
    private static RequestQueue                 requestQueue;
    /**
     * Filled from the Nonce field of a startPayment reply and kept across replies until another
     * reply overwrites it.
     */
    private static String              nonce;

    /**
     * Reused for every requestPayment reply: cleared and refilled in place. Listeners receive this
     * same list object, so its contents change when the next reply is handled.
     */
    ArrayList<KeyValueItem> results;

    /**
     * Set from the LogoURL field of a successful startPayment reply.
     */
    public static String logoUrl;

    /**
     * For example, with tempIndex at its start value 1: seedCounter becomes 82, nextIndex 85 and
     * tempIndex 85, and the odd 85 selects the branch that returns logoUrl.
     */
    public static String getLogoUrl() {
        int currentTempIndex = tempIndex + 81;
        seedCounter = currentTempIndex % 128;
        String url = logoUrl;
        int nextIndex = seedCounter + 3;
        tempIndex = nextIndex % 128;
        if (nextIndex % 2 != 0) {
            return url;
        }
        throw null;
    }

    // decodes a string from keyChars using the given offsets and bit mask
    private static String decode(int[] iv, String bits) throws UnsupportedEncodingException {
        // Each byte of bits acts as a per-position flag. A byte equal to 1 adds one after the
        // character is doubled.
        byte[] bytesIn = bits.getBytes("ISO-8859-1");
        int pos = 0;
        int seed = iv[0];
        int len = iv[1];
        int padIndex = iv[2];
        int bitFlag = iv[3];
        char[] keyStr = new char[len];
        System.arraycopy(keyChars, seed, keyStr, 0, len);
        if (bytesIn != null) {
            char[] strTmp = new char[len];
            int i = 0;
            char tempCh2 = '\0';
            // Chained step: each output character is the doubled input (plus the flag) minus the
            // previous output. For example, inputs 10 and 12 with flags 1 and 0 give 21, then 24 -
            // 21 = 3.
            while (i < len) {
                if (bytesIn[i] == 1) {
                    strTmp[i] = (char) (((keyStr[i] << 1) + 1) - tempCh2);
                } else {
                    strTmp[i] = (char) ((keyStr[i] << 1) - tempCh2);
                }
                tempCh2 = strTmp[i];
                i++;
                int currentTempIndex = seedCounter + 53;
                tempIndex = currentTempIndex % 128;
            }
            keyStr = strTmp;
        }
        // Rotates left by bitFlag places: with len 5 and bitFlag 2, "abcde" becomes "cdeab". A
        // bitFlag of zero or less skips the rotation.
        if (bitFlag > 0) {
            char[] strBuffer = new char[len];
            System.arraycopy(keyStr, 0, strBuffer, 0, len);
            System.arraycopy(strBuffer, 0, keyStr, len - bitFlag, bitFlag);
            System.arraycopy(strBuffer, bitFlag, keyStr, 0, len - bitFlag);
        }
        char[] temp = new char[len];
        int currentTempIndex2 = seedCounter + 39;
        tempIndex = currentTempIndex2 % 128;
        // Reverses the characters into temp.
        for (int padCharCount = 0; padCharCount < len; padCharCount++) {
            temp[padCharCount] = keyStr[(len - padCharCount) - 1];
        }
        // When iv[2] is positive, iv[2] is subtracted from every character.
        if (padIndex > 0) {
            int currentTempIndex3 = seedCounter + 109;
            while (true) {
                tempIndex = currentTempIndex3 % 128;
                if (pos >= len) {
                    break;
                }
                temp[pos] = (char) (temp[pos] - iv[2]);
                pos++;
                currentTempIndex3 = seedCounter + 91;
            }
        }
        return new String(temp);
    }

    /**
     * The static nonce is written before the parity test, so the value is stored whichever branch
     * follows.
     */
    static String setNonce(String value) {
        int currentTempIndex = tempIndex + 19;
        seedCounter = currentTempIndex % 128;
        nonce = value;
        int nextIndex = seedCounter + 113;
        tempIndex = nextIndex % 128;
        if (nextIndex % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * This method reads seedCounter rather than tempIndex. Adding 9 and adding 71 both flip
     * parity, so the nonce is returned only when seedCounter is even. For example, 82 gives 91 and
     * 153, both odd.
     */
    static String getNonce() {
        int counter = seedCounter;
        int currentTempIndex = counter + 9;
        tempIndex = currentTempIndex % 128;
        if (currentTempIndex % 2 != 0) {
            String value = nonce;
            counter += 71;
            tempIndex = counter % 128;
            if (counter % 2 != 0) {
                return value;
            }
            throw null;
        }
        throw null;
    }

    /**
     * The nonce is returned when tempIndex + 49 is even, that is when tempIndex is odd. For
     * example, 85 gives 134.
     */
    public static String currentNonce() {
        int currentTempIndex = tempIndex + 49;
        seedCounter = currentTempIndex % 128;
        if (currentTempIndex % 2 == 0) {
            return nonce;
        }
        throw null;
    }

    /**
     * Later calls return the existing manager and ignore their context, although a Bootstrap is
     * constructed on every call.
     */
    public static PaymentManager2 getInstance(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        if (instance == null) {
            instance = new PaymentManager2(context);
            int currentTempIndex = tempIndex + 77;
            seedCounter = currentTempIndex % 128;
        }
        return instance;
    }

    /**
     * Unlike getInstance, this always builds a fresh manager. Callbacks and listeners registered
     * on the previous instance are no longer reached through the singleton.
     */
    public static void init(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        instance = new PaymentManager2(context);
        int currentTempIndex = seedCounter + 75;
        tempIndex = currentTempIndex % 128;
        if (currentTempIndex % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Private, so managers are created only through getInstance and init.
     */
    private PaymentManager2(Context context2) {
        this.results = new ArrayList<KeyValueItem>();
        this.context = context2;
    }

    /**
     * The callback is added on both parity branches.
     */
    public final void addCallback(PaymentCallback callback) {
        int currentTempIndex = seedCounter + 99;
        tempIndex = currentTempIndex % 128;
        if (currentTempIndex % 2 != 0) {
            this.callbacks.add(callback);
            return;
        }
        this.callbacks.add(callback);
        throw null;
    }

    /**
     * The callback is removed before the parity test, so removal happens on either branch.
     */
    public final void removeCallback(PaymentCallback callback) {
        int currentTempIndex = seedCounter + 33;
        tempIndex = currentTempIndex % 128;
        this.callbacks.remove(callback);
        int nextIndex = seedCounter + 39;
        tempIndex = nextIndex % 128;
        if (nextIndex % 2 != 0) {
            return;
        }
        int fault = 26 / 0;
    }

    public final void addListener(ListenerHandle listener) {
        int currentTempIndex = tempIndex + 21;
        seedCounter = currentTempIndex % 128;
        this.listeners.add(listener);
        int nextIndex = tempIndex + 103;
        seedCounter = nextIndex % 128;
        if (nextIndex % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * The listener is removed on both branches before anything else in the try runs. An exception
     * ends the method quietly, without the trailing counter update.
     */
    public final void removeListener(ListenerHandle listenerHandle) {
        int currentTempIndex = tempIndex + 123;
        seedCounter = currentTempIndex % 128;
        try {
            if (currentTempIndex % 2 == 0) {
                this.listeners.remove(listenerHandle);
            } else {
                this.listeners.remove(listenerHandle);
                int fault = 30 / 0;
            }
        } catch (Exception e) {
            return;
        }
        int nextIndex = seedCounter + 85;
        tempIndex = nextIndex % 128;
    }

    public final void addStatusListener(StatusListener listener) {
        // A listener already present skips both the add and the counter update.
        if (!this.statusListeners.contains(listener)) {
            int currentTempIndex = seedCounter + 121;
            tempIndex = currentTempIndex % 128;
            boolean even = currentTempIndex % 2 == 0;
            this.statusListeners.add(listener);
            if (even) {
                int fault = 64 / 0;
            }
            int nextIndex = seedCounter + 97;
            tempIndex = nextIndex % 128;
        }
    }

    /**
     * Posts to baseUrl + "/" + path. The body carries Token, CardToken when
     * PaymentViewConfig.useSavedCard is set, flag under an empty key only when flag is true, and
     * PayInfo.
     */
    public final void requestPayment(PaymentInfo paymentInfo, String baseUrl, String path, boolean flag) {
        String url = baseUrl + "/" + path;
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("Token", paymentInfo.getToken());
            if (PaymentViewConfig.useSavedCard) {
                body.put("CardToken", PaymentViewConfig.savedCardToken);
                int currentTempIndex = tempIndex + 53;
                seedCounter = currentTempIndex % 128;
            }
            if (flag) {
                int currentTempIndex2 = seedCounter + 43;
                tempIndex = currentTempIndex2 % 128;
                body.put("", flag);
            }
            body.put("PayInfo", paymentInfo.getPayInfo());
        } catch (org.json.JSONException e3) {
            e3.printStackTrace();
        }
        Request transactionRequest = new TransactionRequest(this, url, body, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                // This text is used when the status is 0.
                String successText = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                org.json.JSONObject jsonRequestBody = (org.json.JSONObject) obj;
                PaymentResponse paymentResponse = new PaymentResponse();
                ConfirmationData confirmationData = new ConfirmationData();
                try {
                    // A missing Message is replaced with the placeholder "Message Null".
                    paymentResponse.setMessage(jsonRequestBody.getString("Message"));
                } catch (Exception e) {
                    try {
                        paymentResponse.setMessage("Message Null");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PaymentManager2 manager = PaymentManager2.this;
                        manager.notifyListeners(null, null, -1, true, 1001, manager.results);
                        return;
                    }
                }
                String response;
                try {
                    try {
                        // A missing or non-integer Status becomes -1, which later counts as a
                        // non-zero (failed) status.
                        paymentResponse.setStatus((short) jsonRequestBody.getInt("Status"));
                    } catch (Exception e2) {
                        paymentResponse.setStatus((short) -1);
                    }
                    try {
                        paymentResponse.setData(jsonRequestBody.getString("Data"));
                    } catch (Exception e3) {
                    }
                    paymentResponse.setResult(confirmationData);
                    // The reply text starts as the server message. For status 0 it may be replaced
                    // below by an item value.
                    response = paymentResponse.getMessage();
                } catch (Exception e4) {
                    e4.printStackTrace();
                    PaymentManager2 manager = PaymentManager2.this;
                    manager.notifyListeners(null, null, -1, true, 1001, manager.results);
                    return;
                }
                try {
                    // On a non-zero status, results is reduced to one item with an empty key that
                    // holds the server message.
                    if (paymentResponse.getStatus() != 0) {
                        PaymentManager2.this.results.clear();
                        KeyValueItem errorItem = new KeyValueItem();
                        errorItem.setKey("");
                        errorItem.setValue(paymentResponse.getMessage());
                        PaymentManager2.this.results.add(errorItem);
                    } else {
                        // AutoConfirm is read before results is cleared. If Data is not an object
                        // or lacks AutoConfirm, the outer catch skips the rest, and listeners
                        // receive the results of the previous reply.
                        PaymentViewConfig.autoConfirm = jsonRequestBody.getJSONObject("Data").getBoolean("AutoConfirm");
                        PaymentManager2.this.results.clear();
                        try {
                            // The server message itself is parsed as a JSON array of key/value
                            // objects. Each one becomes a KeyValueItem, and an item with an empty
                            // key supplies the reply text.
                            org.json.JSONArray jsonArr = new org.json.JSONArray(response);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                org.json.JSONObject json = jsonArr.getJSONObject(i);
                                KeyValueItem keyValueItem = new KeyValueItem();
                                keyValueItem.setKey(json.getString("key"));
                                keyValueItem.setValue(json.getString("value"));
                                try {
                                    if (json.getString("key").equals("")) {
                                        response = json.getString("value");
                                    }
                                    if (response == null) {
                                        if (paymentResponse.getStatus() != 0) {
                                            response = " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                        } else {
                                            response = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                        }
                                    }
                                } catch (Exception e5) {
                                    if (response == null) {
                                        if (paymentResponse.getStatus() != 0) {
                                            response = " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                        } else {
                                            response = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                        }
                                    }
                                }
                                PaymentManager2.this.results.add(keyValueItem);
                            }
                        } catch (Exception e6) {
                            // Reached when the message is not a valid array or an item lacks key
                            // or value. Items added before the failure stay, and one fallback item
                            // with an empty key is appended. In this branch the status is 0, so
                            // the status-0 text is used.
                            if (paymentResponse.getStatus() != 0) {
                                response = "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                KeyValueItem keyValueItem2 = new KeyValueItem();
                                keyValueItem2.setKey("");
                                keyValueItem2.setValue("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647");
                                PaymentManager2.this.results.add(keyValueItem2);
                            } else {
                                response = successText;
                                KeyValueItem keyValueItem3 = new KeyValueItem();
                                keyValueItem3.setKey("");
                                keyValueItem3.setValue("\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642");
                                PaymentManager2.this.results.add(keyValueItem3);
                            }
                        }
                    }
                } catch (Exception e7) {
                }
                try {
                    // The call runs with isError false and errorCode -1, and an exception thrown
                    // by a listener is discarded.
                    PaymentManager2.this.notifyListeners(paymentResponse, response, paymentResponse.getStatus(), false, -1, PaymentManager2.this.results);
                } catch (Exception e8) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // Maps the Volley failure to a code: TimeoutError 2, NoConnectionError 1000,
                // ServerError 1001, NetworkError 1002, anything else 0. NoConnectionError is a
                // subclass of NetworkError, so it must be tested first or it would map to 1002.
                int code = volleyError instanceof TimeoutError ? 2 : (volleyError instanceof NoConnectionError ? 1000 : (volleyError instanceof ServerError ? 1001 : (volleyError instanceof NetworkError ? 1002 : 0)));
                PaymentManager2.this.notifyListeners(null, null, -1, true, code, PaymentManager2.this.results);
            }
        });
        // 35-second timeout with zero retries, so a timed-out payment request is not sent again.
        transactionRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(35000, 0, 1.0F));
        requestQueue.add(transactionRequest);
    }

    /**
     * The body carries the session token and a fixed library version string.
     */
    public final void startPayment(PaymentInfo sessionInfo) throws UnsupportedEncodingException {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("Token", sessionInfo.getToken());
            body.put("LibVersion", "2.3.2");
            int currentTempIndex = seedCounter + 7;
            tempIndex = currentTempIndex % 128;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        String url = decode(new int[0], "").intern();
        Request initRequest = new InitRequest(this, url, body, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                // Message and Status are required: if either is missing, the outer catch reports
                // error 11001 to callbacks. Failures inside Data only print a trace, and the
                // partly filled OrderInfo is still delivered.
                org.json.JSONObject jsonRequestBody = (org.json.JSONObject) obj;
                PaymentResponse paymentResponse = new PaymentResponse();
                OrderInfo requestData = new OrderInfo();
                try {
                    paymentResponse.setMessage(jsonRequestBody.getString("Message"));
                    paymentResponse.setStatus((short) jsonRequestBody.getInt("Status"));
                    try {
                        org.json.JSONObject response = jsonRequestBody.getJSONObject("Data");
                        try {
                            // If Nonce is missing, the static nonce keeps its earlier value.
                            // setNonce on requestData a few lines below then replaces the empty
                            // string with that kept value.
                            PaymentManager2.setNonce(response.getString("Nonce"));
                        } catch (Exception e) {
                            requestData.setNonce("");
                        }
                        requestData.setMethodName(response.getString("MethodName"));
                        requestData.setRsaPublicKey(response.getString("RsaPublicKey"));
                        requestData.setPaymentUrl(response.getString("PaymentURL"));
                        requestData.setAmount(response.getString("Amount"));
                        requestData.setNonce(PaymentManager2.getNonce());
                        // Amount and shop name are also copied into the AppSettings singleton, so
                        // later screens can read them without this reply.
                        AppSettings.getInstance().setAmount(response.getString("Amount"));
                        requestData.setShopName(response.getString("EShopName"));
                        AppSettings.getInstance().setShopName(response.getString("EShopName"));
                        requestData.setOperatorTypeId(response.getInt("OperatorTypeId"));
                        requestData.setForce4Factor(response.getBoolean("Force4Factor"));
                        try {
                            List<String> binArray = new ArrayList<String>();
                            // FourFactorBins is read as a string and parsed as a JSON array. Any
                            // failure leaves the bins unset and does not stop the rest of the
                            // parsing.
                            org.json.JSONArray jsonArr = new org.json.JSONArray(response.getString("FourFactorBins"));
                            int count = jsonArr.toString().equals("[]") ? 0 : jsonArr.length();
                            for (int j = 0; j < count; j++) {
                                binArray.add(jsonArr.getString(j));
                            }
                            requestData.setFourFactorBins(binArray);
                        } catch (Exception e2) {
                        }
                        // LogoURL is required at this point. If it is missing, the JSONException
                        // skips the whole card list, but the reply is still delivered.
                        PaymentManager2.logoUrl = response.getString("LogoURL");
                        org.json.JSONArray jsonArr2 = null;
                        int size = 0;
                        try {
                            // A missing or unparsable CardList leaves size at 0, so no cards are
                            // read.
                            jsonArr2 = new org.json.JSONArray(response.getString("CardList"));
                            size = jsonArr2.toString().equals("[]") ? 0 : jsonArr2.length();
                        } catch (Exception e3) {
                        }
                        for (int i = 0; i < size; i++) {
                            org.json.JSONObject json;
                            String formattedCardNo;
                            try {
                                json = jsonArr2.getJSONObject(i);
                                formattedCardNo = json.getString("FormatedCardNo");
                            } catch (Exception e4) {
                                break;
                            }
                            // Entries whose FormatedCardNo is the literal text "null" are skipped.
                            // A read failure on any entry stops the loop, and cards added before
                            // it are kept.
                            if ("null".equals(formattedCardNo)) {
                                continue;
                            }
                            try {
                                CardInfo2 card = new CardInfo2();
                                card.setCardNumber(json.getString("CardNumber"));
                                card.setFormattedCardNo(json.getString("FormatedCardNo"));
                                card.setCardToken(json.getString("CardToken"));
                                // ExpireDate must have at least four characters: the first two
                                // become the year and the next two the month. A shorter string
                                // throws and ends the card loop.
                                if (!"null".equals(json.getString("ExpireDate"))) {
                                    card.setExpireYear(json.getString("ExpireDate").substring(0, 2));
                                    card.setExpireMonth(json.getString("ExpireDate").substring(2, 4));
                                }
                                // Each card is appended both to PaymentManager3.cards and to this
                                // reply's OrderInfo.
                                PaymentManager3.cards.add(card);
                                requestData.addCard(card);
                            } catch (Exception e5) {
                                break;
                            }
                        }
                    } catch (org.json.JSONException e6) {
                        e6.printStackTrace();
                    }
                    paymentResponse.setResult(requestData);
                } catch (Exception e7) {
                    e7.printStackTrace();
                    PaymentManager2.this.notifyCallbacks(null, null, -1, true, 11001);
                    return;
                }
                try {
                    PaymentManager2.this.notifyCallbacks(paymentResponse, paymentResponse.getMessage(), paymentResponse.getStatus(), false, -1);
                } catch (Exception e8) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // Same mapping as for payments, except that a ServerError yields 10101 here.
                int code = volleyError instanceof TimeoutError ? 2 : (volleyError instanceof NoConnectionError ? 1000 : (volleyError instanceof ServerError ? 10101 : (volleyError instanceof NetworkError ? 1002 : 0)));
                PaymentManager2.this.notifyCallbacks(null, null, -1, true, code);
            }
        });
        initRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(35000, 0, 1.0F));
        requestQueue.add(initRequest);
    }

    /**
     * Each non-null callback receives onResponse when isError is false, and onError(errorCode)
     * otherwise. Null entries are skipped.
     */
    public final void notifyCallbacks(PaymentResponse response, String message, int status, boolean isError, int errorCode) {
        int currentTempIndex = tempIndex + 99;
        seedCounter = currentTempIndex % 128;
        if (currentTempIndex % 2 != 0) {
            int fault = 8 / 0;
        }
        if (this.callbacks == null) {
            return;
        }
        Iterator<PaymentCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            int counter = tempIndex + 33;
            seedCounter = counter % 128;
            PaymentCallback callback = it.next();
            if (!isError && callback != null) {
                callback.onResponse(response, message, status);
                continue;
            }
            if (isError && callback != null) {
                callback.onError(errorCode);
            }
            int nextIndex = tempIndex + 31;
            seedCounter = nextIndex % 128;
        }
    }

    /**
     * Each non-null listener receives onResult (with the items list) on success, and
     * onError(errorCode) on failure.
     */
    public final void notifyListeners(PaymentResponse response, String message, int status, boolean isError, int errorCode, ArrayList<KeyValueItem> items) {
        if (!(this.listeners == null)) {
            int currentTempIndex = tempIndex + 51;
            seedCounter = currentTempIndex % 128;
            Iterator<ListenerHandle> it = this.listeners.iterator();
            int nextIndex = seedCounter + 21;
            tempIndex = nextIndex % 128;
            while (it.hasNext()) {
                ListenerHandle listener = it.next();
                if (!isError) {
                    int counter = (tempIndex + 63) % 128;
                    seedCounter = counter;
                    if (listener != null) {
                        counter += 45;
                        tempIndex = counter % 128;
                        if (counter % 2 != 0) {
                            listener.onResult(response, message, status, items, isError, errorCode);
                            continue;
                        }
                        listener.onResult(response, message, status, items, isError, errorCode);
                        throw null;
                    }
                }
                if (isError) {
                    int counter = tempIndex + 9;
                    int wrapped = counter % 128;
                    seedCounter = wrapped;
                    if (counter % 2 == 0) {
                        if (listener != null) {
                            wrapped += 85;
                            tempIndex = wrapped % 128;
                            if (wrapped % 2 != 0) {
                                listener.onError(errorCode);
                                continue;
                            }
                            listener.onError(errorCode);
                            throw null;
                        }
                        continue;
                    }
                    throw null;
                }
            }
        }
    }

    /**
     * Each non-null status listener receives onStatus on success, and onError(errorCode) on
     * failure.
     */
    public final void notifyStatusListeners(String message, String detail, int status, boolean isError, int errorCode) {
        if (!(this.statusListeners == null)) {
            int currentTempIndex = seedCounter + 17;
            tempIndex = currentTempIndex % 128;
            for (StatusListener listener : this.statusListeners) {
                if (!isError && listener != null) {
                    int counter = seedCounter + 115;
                    tempIndex = counter % 128;
                    if (counter % 2 != 0) {
                        listener.onStatus(message, detail, status);
                        continue;
                    }
                    listener.onStatus(message, detail, status);
                    throw null;
                }
                if (!isError) {
                    continue;
                }
                int counter = tempIndex + 1;
                seedCounter = counter % 128;
                if (counter % 2 == 0) {
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                    continue;
                }
                throw null;
            }
        }
    }
}
