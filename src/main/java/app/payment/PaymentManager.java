/*
 * Talks to a payment server in two steps over one shared Volley queue. requestToken posts the
 * caller's token and turns the reply into an OrderInfo with shop name, amount, nonce, key and
 * saved cards. requestPayment then posts the payment and turns the reply into a list of key/value
 * result items. Replies and network failures reach the app only through listener sets, each
 * listener being told either a result or an integer error code. getInstance or init must run
 * before either request, since both requests use the static queue those methods create.
 */
package app.payment;

import android.content.Context;
import android.util.Log;

import callback.PaymentListener;
import callback.TokenListener;
import callback.TransactionListener;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import crypto.CipherHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashSet;

import model.ConfirmationData;
import model.CardInfo2;
import model.KeyValueItem;
import model.PaymentInfo;
import model.PaymentResponse;
import model.OrderInfo;
import model.AppSettings;

public final class PaymentManager {

    /**
     * Single shared manager; init replaces it, and the listener sets of the old one are no longer
     * notified.
     */
    private static PaymentManager instance;
    /**
     * Built once from the first context given to getInstance or init and shared by every request
     * of every manager.
     */
    private static RequestQueue requestQueue;
    /**
     * Nonce from the latest token reply that carried one; being static, it outlives the manager
     * and is reused by a later reply that lacks it.
     */
    private static String nonce;
    /**
     * Shop logo address from the latest token reply that got this far; public and static,
     * overwritten by each such reply.
     */
    public static String logoUrl;
    /**
     * Mixed into every decoded character; only the low 16 bits of the result survive the cast back
     * to char.
     */
    private static final long cipherKey = 4027961659819658715L;

    /**
     * Items of the latest payment reply, cleared and refilled on each reply and handed to
     * listeners as this same list, so a later reply changes what earlier listeners hold.
     */
    ArrayList<KeyValueItem> resultList = new ArrayList<>();
    private Context context;


    /**
     * Hash sets, so adding one listener twice keeps a single entry, and the call order across
     * listeners is not defined.
     */
    private HashSet<PaymentListener> paymentListeners = new HashSet<>();
    private HashSet<TransactionListener> transactionListeners = new HashSet<>();
    private HashSet<TokenListener> tokenListeners = new HashSet<>();



    private PaymentManager(Context context) {
        this.context = context;
    }


    /**
     * Returns the existing manager when there is one, so a later context is ignored here, just as
     * the queue keeps the first context; Bootstrap is constructed on every call.
     */
    public static PaymentManager getInstance(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        if (instance == null) {
            instance = new PaymentManager(context);
        }
        return instance;
    }


    // Decodes an encoded string with two rolling key buffers and a fixed xor key.
    private static String decrypt(String value, String p1, String p2) {
        char[] key2 = p2.toCharArray();
        char[] key1 = p1.toCharArray();
        char[] input = value.toCharArray();
        // The buffers cross over: the first starts from p2's characters and the second from p1's,
        // and both are copies, so the shuffle leaves the arguments untouched.
        char[] key1Buffer = key2.clone();
        char[] key2Buffer = key1.clone();
        key1Buffer[0] ^= 0xDEAF;
        key2Buffer[2] += 0xC1E8;

        char[] output = new char[input.length];
        for (int i = 0; i < output.length; i++) {

            CipherHelper.shuffle(key1Buffer, key2Buffer, i);
            // Reads slot 3, 0, 1, 2 as i runs 0, 1, 2, 3 and then repeats, so the first buffer
            // must hold at least four characters.
            int mix = key1Buffer[(i + 3) % 4];
            // Each output character depends only on its own input character and the buffer state
            // after shuffling for position i, so the output is as long as the input.
            output[i] = (char) (input[i] ^ mix ^ cipherKey);
        }
        return new String(output);
    }



    /**
     * Unlike getInstance, builds a new manager on every call, so listeners added before it stop
     * receiving callbacks; the existing queue is kept.
     */
    public static void init(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        instance = new PaymentManager(context);
    }


    public final void addTransactionListener(TransactionListener listener) {
        transactionListeners.add(listener);
    }

    public final void addPaymentListener(PaymentListener listener) {
        paymentListeners.add(listener);
    }

    /**
     * bo picks the callback: false passes the response, text, status and items, while true passes
     * only the error code n; null entries in the set are skipped.
     */
    public final void notifyTransactionResult(final PaymentResponse response,final String string,final int myInteger,final boolean bo, final int n,final ArrayList<KeyValueItem> arrayList)
    {
        if(transactionListeners != null)
            for (TransactionListener tl: transactionListeners )
            { if(!bo)
            { if(tl != null)
            {
                tl.onTransactionResult(response,string,myInteger,arrayList,bo, n);
            }

            }
            else if (bo)
            {
                if(tl != null)

                {
                    tl.onTransactionError(n);
                }

            }
            }

    }

    public final void removePaymentListener(PaymentListener listener) {
        paymentListeners.remove(listener);
    }

    /**
     * Same pattern for token listeners: bo false sends the two strings and the integer, bo true
     * sends only n.
     */
    public final void notifyTokenListeners(final String string, final String string2, final int myInteger,final boolean bo, final int n){
        if(tokenListeners != null)
            for(TokenListener tl : tokenListeners ){
                if(!bo){
                    if(tl != null)
                    {
                        tl.onTokenResult(string,string2,myInteger);
                    }
                }
                else if(bo)
                {
                    if(tl != null)
                    {
                        tl.onTokenError(n);
                    }
                }
            }

    }


    /**
     * Posts the token and reports the parsed reply through the payment listeners, not the token
     * listeners.
     */
    public final void requestToken(final PaymentInfo tokenRequestData) {
        org.json.JSONObject jsonRequestBody = new org.json.JSONObject();
        try {
            jsonRequestBody.put("Token", tokenRequestData.getToken());
            // A JSON failure here is only printed; the request is still sent with whatever fields
            // were put.
            jsonRequestBody.put("LibVersion", "2.3.2");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        String url = decrypt("", "", "");

        TokenRequest request = new TokenRequest(this,url.intern(),jsonRequestBody, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                org.json.JSONObject rp = (org.json.JSONObject) response;
                PaymentResponse paymentResponse = new PaymentResponse();
                OrderInfo paymentSession = new OrderInfo();
                try {
                    // Message and Status must be present: if either is missing, control jumps to
                    // the outer catch, which reports error 11001 and sends no result.
                    paymentResponse.setMessage(rp.getString("Message"));
                    paymentResponse.setStatus((short) rp.getInt("Status"));
                    try {
                        org.json.JSONObject jsonObject = rp.getJSONObject("Data");
                        try {
                            // When Nonce is absent, the empty nonce set in the catch is replaced
                            // below by the static nonce left by an earlier reply, or by null if
                            // there was none.
                            nonce = jsonObject.getString("Nonce");
                        } catch (Exception e) {
                            paymentSession.setNonce("");
                        }
                        // Any other missing Data field stops reading Data there: fields set so far
                        // stay, the inner catch prints the error, and listeners still get a
                        // success result.
                        paymentSession.setMethodName(jsonObject.getString("MethodName"));
                        paymentSession.setRsaPublicKey(jsonObject.getString("RsaPublicKey"));
                        paymentSession.setPaymentUrl(jsonObject.getString("PaymentURL"));
                        paymentSession.setNonce(nonce);
                        AppSettings.getInstance().setAmount(jsonObject.getString("Amount"));
                        paymentSession.setShopName(jsonObject.getString("EShopName"));
                        AppSettings.getInstance().setShopName(jsonObject.getString("EShopName"));
                        logoUrl = jsonObject.getString("LogoURL");
                        // A missing or broken card list keeps the cards read so far.
                        try {
                            org.json.JSONArray jsonArray = new org.json.JSONArray(jsonObject.getString("CardList"));
                            // An empty array counts as zero cards.
                            int mylen = jsonArray.toString().equals("[]") ? 0 : jsonArray.length();
                            for (int i = 0; i < mylen; i++) {
                                org.json.JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // Entries whose formatted number reads as the text null are
                                // skipped.
                                if (!"null".equals(jsonObject2.getString("FormatedCardNo"))) {
                                    CardInfo2 cardInfo = new CardInfo2();
                                    cardInfo.setCardNumber(jsonObject2.getString("CardNumber"));
                                    cardInfo.setFormattedCardNo(jsonObject2.getString("FormatedCardNo"));
                                    cardInfo.setCardToken(jsonObject2.getString("CardToken"));
                                   if(!"null".equals(jsonObject2.getString("ExpireDate")))
                                   {
                                    // The first two characters of ExpireDate become the year and
                                    // the next two the month, e.g. "2709" gives year "27" and
                                    // month "09"; a shorter value throws and ends the card loop.
                                    cardInfo.setExpireYear(jsonObject2.getString("ExpireDate").substring(0, 2));
                                    cardInfo.setExpireMonth(jsonObject2.getString("ExpireDate").substring(2, 4));
                                   }

                                    // Each kept card goes both to the static list in
                                    // PaymentManager3 and to this session; nothing here clears
                                    // that list, so it can gather cards from several replies.
                                    PaymentManager3.cards.add(cardInfo);
                                    paymentSession.addCard(cardInfo);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    paymentResponse.setResult(paymentSession);
                } catch (Exception e) {
                    e.printStackTrace();
                    PaymentManager.this.notifyPaymentListeners(null, null,-1, true, 11001);
                    return;
                }
                try {
                    // If a listener throws, the exception is swallowed and the listeners after it
                    // in that pass are not called.
                    PaymentManager.this.notifyPaymentListeners(paymentResponse, paymentResponse.getMessage(),paymentResponse.getStatus(), false, -1);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError volleyError) {
                int mSt=0;

                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first; any other error, such as an auth or parse failure, ends up as 0.
                if (volleyError instanceof TimeoutError) {
                  mSt=2;
                } else if (volleyError instanceof NoConnectionError) {
                    mSt=1000;
                } else if (volleyError instanceof ServerError) {
                    // The token call reports server errors as 10101, while the payment call uses
                    // 1001.
                    mSt=10101;
                } else if (volleyError instanceof NetworkError) {
                    mSt=1002;
                }
                else
                {
                    mSt=0;
                }

                PaymentManager.this.notifyPaymentListeners(null, null,-1, true, mSt);

            }
        });
        // 35-second timeout with no retries, so a slow server is reported once, as code 2.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(request);
    }
    /**
     * Posts the payment to string + "/" + string2, e.g. "a" and "b" give "a/b", and reports
     * through the transaction listeners.
     */
    public final void requestPayment(final PaymentInfo paymentInfo, final String string, final String string2, final boolean b) {

        String result = string + "/" + string2;
        org.json.JSONObject json2 = new org.json.JSONObject();
        try {
            json2.put("Token", paymentInfo.getToken());
            // The card token comes from the static view config, not from paymentInfo.
            if(PaymentViewConfig.useCardToken)
            {
                json2.put("CardToken", PaymentViewConfig.cardToken);
            }

            // The flag is sent only when b is true; false adds nothing to the body.
            if (b){
                json2.put("", b);
            }
            json2.put("PayInfo", paymentInfo.getPayInfo());

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        PayRequest request = new PayRequest(this,result,json2, new Response.Listener() {



            @Override
            public final void onResponse(Object response) {
                org.json.JSONObject rp = (org.json.JSONObject) response;
                PaymentResponse paymentResponse = new PaymentResponse();

                  ConfirmationData paymentConfirmation = new ConfirmationData();
                String info;
                try {
                    try {
                  // A missing Message or Status gets a default instead of failing: "Message Null"
                  // and -1.
                  paymentResponse.setMessage(rp.getString("Message"));

                    } catch (Exception e) {
                        paymentResponse.setMessage("Message Null");
                    }
                    try {
                        paymentResponse.setStatus((short) rp.getInt("Status"));
                    } catch (Exception e) {
                        paymentResponse.setStatus((short) -1);
                    }
                    paymentResponse.setResult(paymentConfirmation);


                // info starts as the raw message; on status 0 it is read below as the item list.
                info = paymentResponse.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    PaymentManager.this.notifyTransactionResult(null, null,-1, true, 1001, resultList);
                    return;
                }
                try {
                    if (paymentResponse.getStatus() != 0) {
                        // On a nonzero status the list holds a single item with an empty key and
                        // the message as its value, and info stays the message.
                        resultList.clear();
                        KeyValueItem item = new KeyValueItem();
                        item.setKey("");
                        item.setValue(paymentResponse.getMessage());
                        resultList.add(item);
                    } else  {
                        resultList.clear();

                        try {
                        // On status 0 the message text must itself be a JSON array of objects with
                        // key and value, e.g. [{"key":"a","value":"b"}].
                        org.json.JSONArray d = new org.json.JSONArray(info);

                            for (int i = 0; i < d.length(); i++) {
                               org.json.JSONObject jbody = d.getJSONObject(i);
                                KeyValueItem item = new KeyValueItem();
                                item.setKey(jbody.getString("key"));
                                item.setValue(jbody.getString("value"));
                                try {
                                    // An item with an empty key supplies the text passed to
                                    // listeners in place of the raw message.
                                    if (jbody.getString("key").equals("")){
                                        info = jbody.getString("value");
                                    }
                                    if (info == null) {
                                        if (paymentResponse.getStatus()!=0){
                                            info = " خطایی رخ داده";
                                        }else {
                                            info = "تراکنش موفق" ;
                                        }
                                    }
                                } catch (Exception e) {
                                    if (info == null) {
                                        if (paymentResponse.getStatus()!=0){
                                            info = " خطایی رخ داده";
                                        }else {
                                            info = "تراکنش موفق" ;
                                        }
                                    }
                                }
                                // Items are kept in reply order; if a later entry lacks key or
                                // value, the items read so far remain, and the catch below appends
                                // one fixed item after them and replaces info.
                                resultList.add(item);
                            }
                        } catch (Exception e) {
                            // The message is not a readable result list: report one generic entry.
                            info = paymentResponse.getStatus() != 0 ? "خطایی رخ داده" : "تراکنش موفق";
                            // The fixed text chosen by status is used both as info and as the
                            // value of this one item with an empty key.
                            try {
                                KeyValueItem item = new KeyValueItem();
                                item.setKey("");
                                item.setValue(info);
                                resultList.add(item);
                            } catch (Exception ignored) {
                            }
                        }




                    }
                } catch (Exception e) {
                    // info keeps the value reached so far
                }
                try {
                    // If a listener throws, only a debug line is logged and the listeners after it
                    // are not called.
                    PaymentManager.this.notifyTransactionResult(paymentResponse, info,paymentResponse.getStatus(), false, -1, resultList);
                } catch (Exception e) {
                    try {
                        Log.d("QQQQQQQQQQ", "7");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        PaymentManager.this.notifyTransactionResult(null, null,-1, true, 1001, resultList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(final VolleyError volleyError) {
                int mst=0;

                // The same order as in the token call keeps NoConnectionError from being taken as
                // a plain NetworkError.
                if (volleyError instanceof TimeoutError
                ) {
                  mst=2;
                } else if (volleyError instanceof NoConnectionError
                ) {
                    mst=1000;
                } else if (volleyError instanceof ServerError) {
                    mst=1001;
                } else if (volleyError instanceof NetworkError
                ) {
                    mst=1002;
                }
                else {mst=0;}

                // resultList goes out unchanged, so it still holds the previous reply's items, or
                // nothing if no reply has arrived yet.
                PaymentManager.this.notifyTransactionResult(null, null,-1, true, mst, resultList);

            }
        });
        // Same single 35-second attempt as the token call.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0f));
        requestQueue.add(request);
    }


    public final void removeTransactionListener(TransactionListener listener) {
        try {
            // Removing a listener that was never added changes nothing.
            transactionListeners.remove(listener);
        } catch (Exception ignored) {

        }

    }


    public final void addTokenListener(TokenListener listener) {
        // A listener already present is not added again.
        if (!tokenListeners.contains(listener)) {
            tokenListeners.add(listener);
        }

    }


    /**
     * Same pattern for payment listeners: bo false sends the response, text and integer, bo true
     * sends only n; null entries are skipped.
     */
    public final void notifyPaymentListeners(final PaymentResponse response, final String string ,final int myInteger, final boolean bo, final int n){
        if(paymentListeners != null)
            for (PaymentListener pl : paymentListeners)
            {
                if(!bo)
                {
                    if(pl != null) {
                            pl.onPaymentResult(response, string,myInteger);
                    }
                }
                else if (bo) {
                    if(pl != null){
                        pl.onPaymentError(n);
                    }
                }
            }

    }

}
