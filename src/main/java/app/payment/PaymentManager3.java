/*
 * Keeps one shared manager that talks to the payment server through a Volley queue.
 * requestPaymentData posts the token and turns the order reply into an OrderInfo for the order
 * callbacks. On the way it stores the amount, nonce, logo URL and saved cards for later getters.
 * sendPayment posts the payment to a caller-given URL and passes a message and key/value items to
 * the card callbacks through dispatchResult. Callers get the instance from init or getInstance,
 * register callbacks and call setToken before sending, because both request bodies read token.
 * Replies arrive on Volley listeners after the request methods have returned.
 */
package app.payment;

import android.content.Context;

import callback.CardCallback;
import callback.ConnectionHandle;
import callback.ResultCallback2;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CardInfo2;
import model.ConfirmationData;
import model.AppSettings;
import model.KeyValueItem;
import model.OrderInfo;
import model.PaymentInfo;
import model.PaymentResponse;

public final class PaymentManager3 {
    /**
     * Static and shared by every instance. Each order reply appends its cards, and this class
     * never clears the list, so repeated order requests add to it again.
     */
    public static ArrayList<CardInfo2> cards;
    /**
     * init always replaces this; getInstance only fills it when it is null.
     */
    private static PaymentManager3 instance;
    /**
     * Read only by xorDecode, which XORs it into every output char.
     */
    private static long xorKey = -2439225752779068806L;
    /**
     * Set from the LogoURL field of the last order reply and read by getLogoUrl; it stays null
     * until one arrives.
     */
    private static String logoUrl;
    // Counters stepped along the control flow; the throwing branches depend on their parity.
    static int guardSeed;
    static int guardCounter = 1;

    private Bootstrap sessionStore;
    /**
     * Boxed and null until setAmount runs, which the order reply does, so getAmount throws
     * NullPointerException before that.
     */
    private Integer amount;
    private Context context;
    /**
     * The three callback sets are HashSets, so adding a listener already present (by
     * equals/hashCode) has no effect.
     */
    private HashSet<ConnectionHandle> orderCallbacks;
    private HashSet<CardCallback> cardCallbacks;
    private HashSet<ResultCallback2> resultCallbacks;
    private HashSet<Object> pending;
    /**
     * Forwarded as the second argument of onError to order and result callbacks; set through
     * setMode.
     */
    private int mode;
    /**
     * Null until an order reply arrives, and set to "" when that reply has no Nonce.
     */
    private String nonce;
    /**
     * Package-private so TokenRequest3 can copy it into its token header.
     */
    String token;
    /**
     * One list reused across payment replies: it is cleared and refilled on each reply and handed
     * to card callbacks by reference, so callbacks that keep it see later changes.
     */
    ArrayList<KeyValueItem> resultItems;
    private RequestQueue requestQueue;

    /**
     * Private; instances come only from init or getInstance, and each one builds its own request
     * queue from the given context.
     */
    private PaymentManager3(Context context) {
        this.resultItems = new ArrayList<>();
        this.orderCallbacks = new HashSet<>();
        this.cardCallbacks = new HashSet<>();
        this.resultCallbacks = new HashSet<>();
        this.pending = new HashSet<>();

        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        sessionStore = new Bootstrap();
    }

    /**
     * Unlike getInstance, this always makes a new manager, dropping the old one's callbacks and
     * queue.
     */
    public static void init(Context context) {
        instance = new PaymentManager3(context);
        int i = guardCounter + 65;
        guardSeed = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns the logo URL of the most recent order reply, or null before any.
     */
    public static String getLogoUrl() {
        int counter = PaymentManager3.guardCounter;
        int i = counter + 87;
        PaymentManager3.guardSeed = i % 128;
        if (i % 2 == 0) {
            String a = PaymentManager3.logoUrl;
            counter += 101;
            PaymentManager3.guardSeed = counter % 128;
            if (counter % 2 != 0) {
                int i2 = 12 / 0;
            }
            return a;
        }
        throw null;
    }

    static {
        // Runs once when the class loads, so all instances share this one list.
        PaymentManager3.cards = new ArrayList<>();
        int i = guardCounter + 23;
        PaymentManager3.guardSeed = i % 128;
    }

    /**
     * The context is used only when no instance exists yet; later calls get the existing manager
     * whatever context they pass.
     */
    public static PaymentManager3 getInstance(Context context) {
        int i = PaymentManager3.guardSeed + 99;
        PaymentManager3.guardCounter = i % 128;
        if (instance == null) {
            instance = new PaymentManager3(context);
        }
        PaymentManager3 current = instance;
        int i2 = PaymentManager3.guardCounter + 9;
        PaymentManager3.guardSeed = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 96 / 0;
        }
        return current;
    }

    // Each char is XOR-ed with its index times the first char and with xorKey.
    private static String xorDecode(final String encoded) {
        // chars[0] is the key, so the output is one char shorter than the input.
        char[] chars = encoded.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        int i = PaymentManager3.guardSeed + 87;
        PaymentManager3.guardCounter = i % 128;
        // The index starts at 1, so the key multiplier is never zero.
        for (int i3 = 1; i3 < chars.length; i3++) {
            PaymentManager3.guardSeed = (guardCounter + 69) % 128;
            // The expression is computed as a long because xorKey is a long; the int and then char
            // casts keep only the low 16 bits.
            result[i3 - 1] = (char) (int) (chars[i3] ^ i3 * key ^ xorKey);
        }
        return new String(result);
    }

    /**
     * Posts Token and LibVersion. On a reply it fills an OrderInfo and notifies order callbacks
     * with the reply's Status; on a Volley error it notifies them with hasError set and a mapped
     * code.
     */
    public final void requestPaymentData() {
        org.json.JSONObject requestBody = new org.json.JSONObject();
        // A JSONException here is only logged, so the request still goes out with whatever fields
        // were put.
        try {
            requestBody.put("Token", token);
            requestBody.put("LibVersion", "2.3.2");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // Captured so both anonymous listeners can reach the manager's fields and notify methods.
        final PaymentManager3 self = this;
        TokenRequest3 request = new TokenRequest3(this, xorDecode("").intern(), requestBody, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                org.json.JSONObject jSONMessageObj = (org.json.JSONObject) obj;
                PaymentResponse paymentResponse = new PaymentResponse();
                OrderInfo od = new OrderInfo();
                String str = "null";
                String curCardNameDataProducts;
                CardInfo2 curCardDataProducts;
                // Message and Status are required: if either is missing, the outer catch only logs
                // and no order callback is called.
                try {
                    paymentResponse.setMessage(jSONMessageObj.getString("Message"));
                    paymentResponse.setStatus((short) jSONMessageObj.getInt("Status"));
                    // A missing required Data field stops parsing at that point, but the callbacks
                    // still get the reply with a partly filled OrderInfo.
                    try {
                        org.json.JSONObject json_data = jSONMessageObj.getJSONObject("Data");
                        od.setMethodName(json_data.getString("MethodName"));
                        od.setRsaPublicKey(json_data.getString("PublicTransKey"));
                        od.setPaymentUrl(json_data.getString("PaymentURL"));
                        od.setForce4Factor(json_data.getBoolean("Force4Factor"));
                        // FourFactorBins is optional; any failure leaves the bins unset with no
                        // log.
                        try {
                            List<String> fourFactorBinsList = new ArrayList();
                            org.json.JSONArray fourFactorBins = new org.json.JSONArray(json_data.getString("FourFactorBins"));
                            // An empty array gives zero iterations.
                            int i4 = !fourFactorBins.toString().equals("[]") ? fourFactorBins.length() : 0;
                            for (int i5 = 0; i5 < i4; i5++) {
                                fourFactorBinsList.add(fourFactorBins.getString(i5));
                            }
                            od.setFourFactorBins(fourFactorBinsList);
                        } catch (Exception e) {
                        }
                        // Nonce is optional; without it getNonce returns "".
                        try {
                            self.nonce = json_data.getString("Nonce");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            self.nonce = "";
                        }
                        // The amount is stored three times: on the OrderInfo, on this manager
                        // through setAmount, and as a string in AppSettings.
                        od.setAmount(json_data.getInt("Amount"));
                        self.setAmount(od.getAmount());
                        od.setLogoUrl(json_data.getString("LogoURL"));
                        AppSettings.getInstance().setAmount(String.valueOf(json_data.getInt("Amount")));
                        od.setShopName(json_data.getString("EShopName"));
                        logoUrl = json_data.getString("LogoURL");
                        // A failure on card k stops the loop but keeps cards 0 to k-1 already
                        // added. For example, with three cards where the second lacks CardToken,
                        // only the first is kept.
                        try {
                            org.json.JSONArray Cards = new org.json.JSONArray(json_data.getString("CardList"));
                            int i1 = !Cards.toString().equals("[]") ? Cards.length() : 0;
                            int i3 = 0;
                            while (true) {
                                if (i3 >= i1) {
                                    break;
                                }
                                org.json.JSONObject jsonCard = Cards.getJSONObject(i3);
                                if ((curCardNameDataProducts = jsonCard.getString("FormatedCardNo")) != str) {
                                    curCardDataProducts = new CardInfo2();
                                    curCardDataProducts.setCardNumber(jsonCard.getString("CardNumber"));
                                    curCardDataProducts.setFormattedCardNo(jsonCard.getString("FormatedCardNo"));
                                    curCardDataProducts.setCardToken(jsonCard.getString("CardToken"));
                                    // ExpireDate is read as four chars MMYY: "0527" gives month
                                    // "05" and year "27". A shorter value throws
                                    // StringIndexOutOfBoundsException, which the card catch turns
                                    // into the end of the loop.
                                    if (jsonCard.getString("ExpireDate") != str) {
                                        curCardDataProducts.setExpireMonth(jsonCard.getString("ExpireDate").substring(0, 2));
                                        curCardDataProducts.setExpireYear(jsonCard.getString("ExpireDate").substring(2, 4));
                                    }
                                    cards.add(curCardDataProducts);
                                    od.addCard(curCardDataProducts);
                                }
                                i3++;
                            }
                        } catch (Exception cardError) {
                            cardError.printStackTrace();
                        }
                    } catch (org.json.JSONException dataError) {
                        dataError.printStackTrace();
                    }
                    paymentResponse.setResult(od);
                    // On success the pending set is walked before listeners are notified; the
                    // error path does it after.
                    self.clearPending();
                    // errorResult -1 goes with hasError false to mean no error.
                    self.notifyOrderListeners(paymentResponse, paymentResponse.getStatus(), false, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // Maps TimeoutError to 2, NoConnectionError to 1000, ServerError to 1001, any
                // other NetworkError to 1002 and everything else to 0. NoConnectionError is a
                // NetworkError subclass in Volley, so it must be tested before NetworkError.
                int error_type2 = 0;
                if (volleyError instanceof com.android.volley.TimeoutError) {
                    error_type2 = 2;
                } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                    error_type2 = 1000;
                } else if (volleyError instanceof ServerError) {
                    error_type2 = 1001;
                } else if (volleyError instanceof NetworkError) {
                    error_type2 = 1002;
                }
                // Errors carry a null response and status -1.
                self.notifyOrderListeners(null, -1, true, error_type2);
                self.clearPending();
            }
        });
        // A 35 s timeout with zero retries, so one slow attempt reaches the error listener as a
        // TimeoutError.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(35000, 0, 1.0f));
        // The request runs asynchronously; this method returns before either listener runs.
        requestQueue.add(request);
        PaymentManager3.guardCounter = (guardSeed + 113) % 128;
    }

    public final void cancelRequests() {
        int i = guardSeed + 55;
        guardCounter = i % 128;
        // Volley cancels only requests whose tag equals this context object.
        requestQueue.cancelAll(context);
        guardSeed = (guardCounter + 33) % 128;
    }

    /**
     * Add card callback to the set
     */
    public final void addCardCallback(CardCallback aCardCallback) {
        int i = PaymentManager3.guardSeed + 77;
        PaymentManager3.guardCounter = i % 128;
        // Card callbacks receive the results of sendPayment through dispatchResult.
        cardCallbacks.add(aCardCallback);
        if (i % 2 == 0) {
            int i1 = 86 / 0;
        }
    }

    public final void removeOrderCallback(ConnectionHandle connectionHandle) {
        guardSeed = (guardCounter + 25) % 128;
        this.orderCallbacks.remove(connectionHandle);
        guardSeed = (guardCounter + 27) % 128;
    }

    /**
     * The token goes into both request bodies and the TokenRequest3 header, so it must be set
     * before either request is made.
     */
    public final void setToken(String token1) {
        int seed = PaymentManager3.guardSeed;
        PaymentManager3.guardCounter = (seed + 93) % 128;
        this.token = token1;
        int i2 = seed + 93;
        PaymentManager3.guardCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Passes a result, or an error code with the current mode, to every result callback.
     */
    public final void notifyResult(String token, String amount, int paymentStatus, boolean state, int errorCode) {
        // Callbacks that are null are skipped. With state false each gets onResult; with state
        // true each gets onError with errorCode and the current mode.
        if (this.resultCallbacks != null) {
            Iterator<ResultCallback2> iterator = this.resultCallbacks.iterator();
            while (!(!iterator.hasNext())) {
                ResultCallback2 callback = iterator.next();
                if (!state && callback != null) {
                    callback.onResult(token, amount, paymentStatus);
                    continue;
                }
                if (state && callback != null) {
                    guardSeed = (guardCounter + 61) % 128;
                    callback.onError(errorCode, mode);
                }
                guardSeed = (guardCounter + 59) % 128;
            }
        }
        int i2 = guardSeed + 89;
        guardCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Get amount for the order
     *
     * @return Order amount
     */
    public final int getAmount() {
        int i = PaymentManager3.guardCounter + 71;
        PaymentManager3.guardSeed = i % 128;
        int value;
        if (i % 2 != 0) {
            // Unboxing the field throws NullPointerException if no amount has been set yet.
            value = this.amount.intValue();
            int i1 = 52 / 0;
        } else {
            value = this.amount.intValue();
        }
        return value;
    }

    /**
     * Set the order amount
     *
     * @param amount Order amount to be set
     */
    public final void setAmount(int amount) {
        int i = PaymentManager3.guardSeed + 53;
        PaymentManager3.guardCounter = i % 128;
        // Autoboxed into the Integer field that getAmount unboxes.
        this.amount = amount;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /**
     * Remove card callback from the set
     *
     * @param cardCallback Callback to remove
     */
    public final void removeCardCallback(CardCallback cardCallback) {
        PaymentManager3.guardSeed = (PaymentManager3.guardCounter + 91) % 128;
        try {
            // Any exception from remove is swallowed and the method returns at once.
            this.cardCallbacks.remove(cardCallback);
        } catch (Exception e1) {
            return;
        }
        int i2 = PaymentManager3.guardSeed + 33;
        PaymentManager3.guardCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    /**
     * add order callback to the set
     *
     * @param connectionHandle Callback to add
     */
    public final void addOrderCallback(ConnectionHandle connectionHandle) {
        int i = PaymentManager3.guardSeed + 95;
        PaymentManager3.guardCounter = i % 128;
        if (i % 2 != 0) {
            // Adds the handle only if absent; re-adding an existing handle does nothing.
            if (!this.orderCallbacks.contains(connectionHandle)) {
                this.orderCallbacks.add(connectionHandle);
                PaymentManager3.guardCounter = (PaymentManager3.guardSeed + 77) % 128;
            }
            return;
        }
        this.orderCallbacks.contains(connectionHandle);
        throw null;
    }

    /**
     * add result callback to the set
     *
     * @param resultCallback Callback to add
     */
    public final void addResultCallback(ResultCallback2 resultCallback) {
        int i = guardSeed + 89;
        guardCounter = i % 128;
        if (i % 2 == 0) {
            boolean contains = resultCallbacks.contains(resultCallback);
            int i2 = 58 / 0;
            if (contains) {
                return;
            }
        } else if (resultCallbacks.contains(resultCallback)) {
            return;
        }
        resultCallbacks.add(resultCallback);
        guardCounter = (guardSeed + 83) % 128;
    }

    public final String getNonce() {
        int i = PaymentManager3.guardCounter + 79;
        PaymentManager3.guardSeed = i % 128;
        String str;
        if (i % 2 != 0) {
            // Null before any order reply; "" if the reply had no Nonce.
            str = nonce;
            int i1 = 85 / 0;
        } else {
            str = nonce;
        }
        return str;
    }

    /**
     * Posts the payment to urlPayment + "/" + orderToken, so "base" and "T1" give "base/T1". The
     * reply reaches card callbacks through dispatchResult, not the result callbacks.
     */
    public final void sendPayment(PaymentInfo paymentInfo, String urlPayment, String orderToken, boolean fourFactor) {

        String url = "" + urlPayment + "/" + orderToken;
        org.json.JSONObject jsonRequestBody = new org.json.JSONObject();

        try {
            // When the view config selects a saved card, its token is sent alongside PayInfo.
            if (PaymentViewConfig.useSavedCard) {
                guardCounter = (guardSeed + 91) % 128;
                jsonRequestBody.put("CardToken", PaymentViewConfig.savedCardToken);
                guardSeed = (guardCounter + 35) % 128;
            }
            if (fourFactor) {
                jsonRequestBody.put("", fourFactor);
            }

            jsonRequestBody.put("PayInfo", paymentInfo.getPayInfo());
            jsonRequestBody.put("Token", token);
        } catch (org.json.JSONException e1) {
            e1.printStackTrace();
        }
        final PaymentManager3 self = this;
        VersionRequest request = new VersionRequest(this, url, jsonRequestBody, new Response.Listener() {
            @Override
            public final void onResponse(Object obj) {
                // The success text falls back to this default when the Data array cannot be parsed
                // and the status is 0.
                String defaultMessage = "تراکنش موفق";
                org.json.JSONObject response = (org.json.JSONObject) obj;
                PaymentResponse paymentResponse = new PaymentResponse();
                new ConfirmationData();

                // A reply without Message is not an error; the message becomes "Message Null".
                try {
                    paymentResponse.setMessage(response.getString("Message"));
                } catch (Exception e1) {
                    try {
                        paymentResponse.setMessage("Message Null");
                    } catch (Exception e) {
                        e.printStackTrace();
                        self.dispatchResult(null, null, -1, true, 1001, self.resultItems);
                        return;
                    }
                }

                String messageString;
                try {
                    try {
                        // A missing Status becomes -1 and a missing Data becomes "Server Error
                        // 1001", both of which lead to the non-zero-status path below.
                        paymentResponse.setStatus((short) response.getInt("Status"));
                    } catch (Exception e1) {
                        paymentResponse.setStatus((short) -1);
                    }
                    try {
                        paymentResponse.setData(response.getString("Data"));
                    } catch (Exception e) {
                        paymentResponse.setData("Server Error 1001");
                    }

                    if (paymentResponse.getStatus() == 0) {

                        messageString = paymentResponse.getData();
                        self.resultItems.clear();

                        // If Data is not a JSON object with AutoConfirm, this throws and the outer
                        // catch reports error code 1001 to the card callbacks.
                        PaymentViewConfig.autoConfirm = response.getJSONObject("Data").getBoolean("AutoConfirm");

                        try {
                            // Data is parsed again as an array of key/value objects. If that
                            // fails, for example because Data is an object, the catch adds one
                            // default item instead.
                            org.json.JSONArray resultArray = new org.json.JSONArray(messageString);
                            for (int i = 0; i < resultArray.length(); i++) {
                                org.json.JSONObject curData = resultArray.getJSONObject(i);
                                KeyValueItem item = new KeyValueItem();
                                item.setKey(curData.getString("key"));
                                item.setValue(curData.getString("value"));
                                // handle message
                                try {
                                    // An item whose key is empty supplies the message text passed
                                    // on as the response.
                                    if (curData.getString("key").equals("")) {
                                        messageString = curData.getString("value");
                                    }
                                    if (messageString == null) {
                                        if (paymentResponse.getStatus() != 0) {
                                            messageString = " خطایی رخ داده";
                                        } else {
                                            messageString = "تراکنش موفق";
                                        }
                                    }
                                } catch (Exception e) {
                                    if (messageString == null) {
                                        if (paymentResponse.getStatus() != 0) {
                                            messageString = " خطایی رخ داده";
                                        } else {
                                            messageString = "تراکنش موفق";
                                        }
                                    }
                                }
                                // Each parsed item is kept even if the message handling above
                                // threw.
                                self.resultItems.add(item);
                            }
                        } catch (Exception e1) {
                            if (paymentResponse.getStatus() == 0) {
                                KeyValueItem defaultItem = new KeyValueItem();
                                defaultItem.setKey("");
                                defaultItem.setValue("تراکنش موفق");
                                self.resultItems.add(defaultItem);
                            } else {

                                defaultMessage = "خطایی رخ داده";

                                KeyValueItem errorItem = new KeyValueItem();
                                errorItem.setKey("");
                                errorItem.setValue("خطایی رخ داده");
                                self.resultItems.add(errorItem);
                            }
                            messageString = defaultMessage;
                        }
                        try {
                            // Exceptions thrown by card callbacks are swallowed here and below.
                            self.dispatchResult(paymentResponse.getMessage(), messageString, paymentResponse.getStatus(), false, -1, self.resultItems);
                        } catch (Exception e1) {
                        }
                        return;
                    }

                    // For a non-zero status the items become a single entry holding the Data text,
                    // which is dispatched along with the status.
                    self.resultItems.clear();
                    KeyValueItem errorItem2 = new KeyValueItem();
                    errorItem2.setKey("");
                    errorItem2.setValue(paymentResponse.getData());
                    self.resultItems.add(errorItem2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    self.dispatchResult(null, null, -1, true, 1001, self.resultItems);
                    return;
                }
                try {
                    self.dispatchResult(paymentResponse.getMessage(), paymentResponse.getData(), paymentResponse.getStatus(), false, -1, self.resultItems);
                } catch (Exception e1) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                int error_type = 0;

                if (volleyError instanceof com.android.volley.TimeoutError) {
                    error_type = 2;
                } else if (volleyError instanceof com.android.volley.NoConnectionError) {
                    error_type = 1000;
                } else if (volleyError instanceof ServerError) {
                    error_type = 1001;
                } else if (volleyError instanceof NetworkError) {
                    error_type = 1002;
                }
                // resultItems is passed unchanged, so it holds whatever the previous reply left in
                // it.
                self.dispatchResult(null, null, -1, true, error_type, self.resultItems);
            }
        });
        // Same policy as the order request: 35 s timeout and no retries.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(request);
    }

    public final void dispatchResult(String token, String response, int paymentStatus, boolean state, int errorCode, ArrayList<KeyValueItem> extras) {
        PaymentManager3.guardCounter = (PaymentManager3.guardSeed + 7) % 128;
        // For each non-null card callback, state false calls onResult with every argument and
        // state true calls onError with errorCode only.
        if (this.cardCallbacks != null) {
            Iterator<CardCallback> it = this.cardCallbacks.iterator();
            PaymentManager3.guardCounter = (PaymentManager3.guardSeed + 7) % 128;
            while (it.hasNext()) {
                guardSeed = (guardCounter + 39) % 128;
                CardCallback callback = it.next();
                if (!state) {
                    int check = guardCounter + 83;
                    guardSeed = check % 128;
                    if (check % 2 != 0) {
                        throw null;
                    }
                    if (callback != null) {
                        callback.onResult(token, response, paymentStatus, extras, state, errorCode);
                        continue;
                    }
                }
                if (!state) {
                    continue;
                }
                guardSeed = (guardCounter + 77) % 128;
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        }
    }

    /**
     * Call appropriate method for all added order callbacks
     *
     * @param paymentResponse response object
     * @param responseStatus  received status code
     * @param hasError        if there is error
     * @param errorResult     type of error
     */
    public final void notifyOrderListeners(PaymentResponse paymentResponse, int responseStatus, boolean hasError, int errorResult) {
        guardSeed = (guardCounter + 113) % 128;
        if (this.orderCallbacks != null) {
            Iterator<ConnectionHandle> it = this.orderCallbacks.iterator();
            while (it.hasNext()) {
                int check = guardCounter + 19;
                guardSeed = check % 128;
                if (check % 2 == 0) {
                    ConnectionHandle handle = it.next();
                    // Without an error each non-null handle gets onResponse with the status; with
                    // an error it gets onError with the code and the current mode.
                    if (!hasError && handle != null) {
                        int inner = guardSeed + 33;
                        guardCounter = inner % 128;
                        handle.onResponse(paymentResponse, responseStatus);
                        if (inner % 2 == 0) {
                            throw null;
                        }
                        continue;
                    }
                    if (hasError && handle != null) {
                        handle.onError(errorResult, mode);
                    }
                    continue;
                }
                it.next();
                throw null;
            }
        }
    }

    /**
     * Walks the pending set without changing it.
     */
    public final void clearPending() {
        int seed = (guardCounter + 17) % 128;
        guardSeed = seed;
        if (orderCallbacks != null) {
            seed += 119;
            guardCounter = seed % 128;
            Iterator<Object> it = pending.iterator();
            while (it.hasNext()) {
                int check = guardCounter + 97;
                guardSeed = check % 128;
                it.next();
                if (check % 2 != 0) {
                    int i6 = 69 / 0;
                }
            }
        }
        int i3 = guardSeed + 71;
        guardCounter = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Set the payment mode
     *
     * @param mode Payment mode to be set
     */
    public final void setMode(int mode) {
        int seed = (guardCounter + 117) % 128;
        guardSeed = seed;
        // This mode is what onError reports to order and result callbacks.
        this.mode = mode;
        int i3 = seed + 65;
        guardCounter = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

}
