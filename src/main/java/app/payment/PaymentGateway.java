/*
 * Runs a two-step payment exchange over one shared Volley queue. fetchServiceConfig posts the
 * session token and turns the reply into an OrderInfo plus static nonce, logo and
 * bill-organisation values; sendPaymentRequest posts the payment and turns its reply into
 * key/value result items. Replies and Volley errors go to two separate listener sets:
 * configuration results reach ConnectionListener objects through notifyConnection, and payment
 * results reach ListenerHandle objects through notifyMessages. getInstance or initialize must run
 * first, because they create the static request queue that both senders use. Many methods also
 * step the guard counters, and several throw when the resulting check has the wrong parity.
 */
package app.payment;

import android.content.Context;

import callback.ConnectionListener;
import callback.ListenerHandle;
import callback.StatusListener;

import crypto.CipherHelper;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.AppSettings;
import model.CardInfo2;
import model.ConfirmationData;
import model.KeyValueItem;
import model.PaymentInfo;
import model.PaymentResponse;
import model.OrderInfo;

public final class PaymentGateway
{
    /**
     * These three are filled from the service-configuration reply (LogoURL and the two halves of
     * BillOrgLogoUrl) and stay null until such a reply has been parsed.
     */
    public static String logoUrl;
    public static String billOrgName;
    public static String billOrgId;
    /**
     * initialize replaces this whole object. Because the listener sets are per instance, listeners
     * registered on the previous instance are dropped.
     */
    private static PaymentGateway instance;
    /**
     * Set only through storeNonce while the configuration reply is parsed, and read back through
     * getNonce.
     */
    private static String nonce;
    /**
     * Shared by all instances and created on the first getInstance or initialize call, so one of
     * those calls must come before any request is sent.
     */
    private static RequestQueue requestQueue;
    /**
     * Mixed into every output character by decrypt.
     */
    private static char decryptKey = '\ucc97';
    // Counters for the runtime guards; a guard throws when its counter has the unexpected parity.
    private static int guardCounter;
    private static int guardSeed = 1;
    private Context context;
    /**
     * Reused for every payment reply: the parser clears and refills this one list and passes the
     * same object to message listeners. A listener that keeps items across payments must copy
     * them.
     */
    ArrayList<KeyValueItem> resultItems = new ArrayList<KeyValueItem>();
    /**
     * These are HashSets, so adding a listener twice keeps one entry, and the notification order
     * is not defined.
     */
    private HashSet<ConnectionListener> connectionListeners = new HashSet<ConnectionListener>();
    private HashSet<ListenerHandle> messageListeners = new HashSet<ListenerHandle>();
    private HashSet<StatusListener> statusListeners = new HashSet<StatusListener>();


    /**
     * Builds a string of the input's length, one character per position. Each character is XORed
     * with a character of secretChars, after CipherHelper.advance updates the arrays for that
     * index, and is then combined with decryptKey. The branch is picked by the parity of guardSeed
     * + 35, which stays fixed during the loop because only guardCounter is written inside it.
     */
    private static String decrypt(final String transformed, final String keyword, final String secret) {

        char[] secretChars = secret.toCharArray();
        char[] keywordChars = keyword.toCharArray();
        char[] incomingText = transformed.toCharArray();

        secretChars = (char[])secretChars.clone();
        keywordChars = (char[])keywordChars.clone();

        secretChars[0] ^= 0x36de;
        keywordChars[2] += 36199;
        int length = incomingText.length;
        char[] resultArray = new char[length];
        int processIndex = 0;

        while(true) {
            if(processIndex >= length) {
                String result = new String(resultArray);
                // Final check: the result is returned only when guardSeed + 21 is even; an odd
                // value throws instead.
                int check = guardSeed + 21;
                guardCounter = check % 128;
                if(check % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                return result;
            }

            int check = guardSeed + 35;
            guardCounter = check % 128;
            if(check % 2 != 0) {
                CipherHelper.advance(secretChars, keywordChars, processIndex);
                resultArray[processIndex] = (char)((int)((long)(incomingText[processIndex] ^ secretChars[processIndex * 2 + 4]) - decryptKey));
                processIndex += 105;
            } else {
                CipherHelper.advance(secretChars, keywordChars, processIndex);
                resultArray[processIndex] = (char)((int)((long)(incomingText[processIndex] ^ secretChars[(processIndex + 3) % 4]) ^ decryptKey));
                ++processIndex;
            }
        }
    }

    private PaymentGateway(Context context)
    {
        this.context = context;
    }

    /**
     * Stores the nonce, then returns it only when guardCounter + 51 is odd; otherwise it throws
     * NullPointerException after the nonce is already stored. The caller in fetchServiceConfig
     * ignores the return value and catches any throw.
     */
    private static String storeNonce(String value) {
        int counter = guardCounter;
        guardSeed = (counter + 113) % 128;
        nonce = value;
        int check = counter + 51;
        guardSeed = check % 128;
        if(check % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Lazily creates the shared queue and the single instance; later calls ignore their Context
     * and return the first instance. Example: on a first call guardCounter is 0, so check is 25,
     * which is odd, and the instance is returned. An even check throws NullPointerException
     * instead.
     */
    public static PaymentGateway getInstance(Context context)
    {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        if(instance == null) {
            instance = new PaymentGateway(context);
        }

        PaymentGateway gateway = instance;
        int check = guardCounter + 25;
        guardSeed = check % 128;
        if(check % 2 != 0) {
            return gateway;
        }
        throw null;
    }

    /**
     * Unlike getInstance, this always builds a new instance for the given context, so listeners
     * added to the old instance are no longer notified.
     */
    public static void initialize(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        new Bootstrap();
        instance = new PaymentGateway(context);
        guardSeed = (guardCounter + 95) % 128;
    }

    /**
     * The listener is added before the guard check, so it stays registered even when the check
     * (odd guardSeed + 121) throws.
     */
    public final void addConnectionListener(ConnectionListener listener) {
        guardCounter = (guardSeed + 117) % 128;
        this.connectionListeners.add(listener);
        int check = guardSeed + 121;
        guardCounter = check % 128;
        if(check % 2 != 0) {
            throw null;
        }
    }

    /**
     * Removal happens before the check; the method returns normally when guardCounter + 73 is odd.
     */
    public final void removeConnectionListener(ConnectionListener handle) {
        guardCounter = (guardSeed + 115) % 128;
        this.connectionListeners.remove(handle);
        int check = guardCounter + 73;
        guardSeed = check % 128;
        if(check % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * No check here can throw; a listener that is already present is left as is.
     */
    public final void addStatusListener(StatusListener listener) {
        guardCounter = (guardSeed + 29) % 128;
        if(!this.statusListeners.contains(listener)) {
            this.statusListeners.add(listener);
            guardSeed = (guardCounter + 23) % 128;
        }

    }

    /**
     * Sends a status to every status listener: onStatus(message, detail, status) when failed is
     * false, onError(errorCode) when it is true. Null entries are skipped. The call throws before
     * notifying anyone when guardCounter + 19 is even.
     */
    public final void notifyStatus(String message, String detail, int status, boolean failed, int errorCode) {
        int check = guardCounter + 19;
        int next = check % 128;
        guardSeed = next;
        if(check % 2 == 0) {
            throw null;
        }

        if(this.statusListeners != null) {
            next += 67;
            guardCounter = next % 128;
            Iterator<StatusListener> iterator = this.statusListeners.iterator();
            while(iterator.hasNext()) {
                guardSeed = (guardCounter + 21) % 128;
                StatusListener statusListener = iterator.next();
                if(!failed && statusListener != null) {
                    guardCounter = (guardSeed + 19) % 128;
                    statusListener.onStatus(message, detail, status);
                    guardSeed = (guardCounter + 123) % 128;
                    continue;
                }
                if(failed && statusListener != null) {
                    guardSeed = (guardCounter + 95) % 128;
                    statusListener.onError(errorCode);
                }
            }
        }
    }

    /**
     * Delivers a payment outcome to each message listener: onResult with the response, text,
     * status and item list when failed is false, and onError(errorCode) otherwise.
     * sendPaymentRequest is the caller and always passes resultItems as the items.
     */
    public final void notifyMessages(PaymentResponse response,String responseStr,int statusCode, boolean failed, int errorCode, ArrayList< KeyValueItem > items) {
        guardSeed = (guardCounter + 83) % 128;
        if(this.messageListeners != null) {
            Iterator<ListenerHandle> iterator = this.messageListeners.iterator();

            while(iterator.hasNext()) {
                int check = guardCounter + 23;
                guardSeed = check % 128;
                // Checked once per listener; an even value throws partway through the
                // notification, so the remaining listeners miss this call.
                if(check % 2 == 0) {
                    iterator.next();
                    throw null;
                }

                ListenerHandle messageListener = iterator.next();
                if(!failed) {
                    int next = (guardSeed + 75) % 128;
                    guardCounter = next;
                    if(messageListener != null) {
                        next += 7;
                        guardSeed = next % 128;
                        messageListener.onResult(response, responseStr, statusCode, items, failed, errorCode);
                        if(next % 2 != 0) {
                            continue;
                        }
                        throw null;
                    }
                }

                if(failed && messageListener != null) {
                    messageListener.onError(errorCode);
                }
            }
        }
    }

    /**
     * Adds the listener first, then returns only when guardCounter + 13 was odd, so a throw still
     * leaves the listener registered.
     */
    public final void addMessageListener(ListenerHandle listener) {
        int check = guardCounter + 13;
        guardSeed = check % 128;
        this.messageListeners.add(listener);
        if(check % 2 != 0) {
            guardCounter = (guardSeed + 75) % 128;
            return;
        }
        throw null;
    }

    public final void removeMessageListener(ListenerHandle listener) {
        guardCounter = (guardSeed + 41) % 128;

        // Any exception from the removal is swallowed.
        try {
            this.messageListeners.remove(listener);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the configuration outcome: when failed is true each listener gets
     * onError(errorCode), otherwise onResult(response, data, status); null listeners are skipped
     * in both cases. fetchServiceConfig passes failed true with one of 0, 2, 1000, 1001 or 1002,
     * or failed false with errorCode -1.
     */
    public final void notifyConnection(final PaymentResponse response, final String data, final int status, final boolean failed, int errorCode) {
        if(this.connectionListeners != null) {
            guardSeed = (guardCounter + 67) % 128;
            for(ConnectionListener connectionListener : this.connectionListeners) {
                if(failed || connectionListener == null) {
                    if(failed) {
                        int next = (guardSeed + 23) % 128;
                        guardCounter = next;
                        if(connectionListener != null) {
                            next += 15;
                            guardSeed = next % 128;
                            connectionListener.onError(errorCode);
                            if(next % 2 == 0) {
                                throw new ArithmeticException("/ by zero");
                            }
                        }
                    }
                    continue;
                }

                int check = guardCounter + 47;
                guardSeed = check % 128;
                connectionListener.onResult(response, data, status);
                if(check % 2 == 0) {
                    throw null;
                }
            }
        }
    }

    /**
     * Posts the payment to serviceIP + "/" + serviceMethodName and reports the result only through
     * notifyMessages. For example, "base" and "Pay" give "base/Pay".
     */
    public final void sendPaymentRequest(final PaymentInfo token, final String serviceIP, final String serviceMethodName, boolean isMiniToken) {
        final String serviceName = serviceIP + "/" + serviceMethodName;
        final JSONObject request = new JSONObject();

        try {
            request.put("Token", token.getToken());
            // PaymentViewConfig is static state shared with the view layer; the card token is sent
            // only when useCardToken is set.
            if(PaymentViewConfig.useCardToken) {
                request.put("CardToken", PaymentViewConfig.cardToken);
            }
            if(isMiniToken) {
                int check = guardSeed + 81;
                guardCounter = check % 128;
                request.put("" , isMiniToken);
                if(check % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
            }

            request.put("PayInfo", token.getPayInfo());
        } catch (JSONException e) {
            // A failed put only prints the stack trace; the request is still sent with whatever
            // fields were added before it.
            e.printStackTrace();
        }

        final PaymentGateway paymentGateway = this;
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Maps Volley errors to codes: TimeoutError 2, NoConnectionError 1000, ServerError
                // 1001, NetworkError 1002, anything else 0. NoConnectionError is a subclass of
                // NetworkError in Volley, so it must be tested first to keep its own code.
                int code = error instanceof TimeoutError ? 2
                        : error instanceof NoConnectionError ? 1000 : error instanceof ServerError ? 1001 : error instanceof NetworkError ? 1002 : 0;

                // Failure path: status -1, failed true, and resultItems passed as they currently
                // are.
                paymentGateway.notifyMessages(null,null,-1,true,code, paymentGateway.resultItems);
            }
        };

        Response.Listener listener1 = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject responseJson = (JSONObject) response;
                PaymentResponse paymentResponse = new PaymentResponse();
                ConfirmationData confirmationData = new ConfirmationData();

                // A missing Message does not fail the reply; a fixed placeholder text is used
                // instead.
                try {
                    paymentResponse.setMessage(responseJson.getString("Message"));
                } catch (Exception e) {
                    try {
                        paymentResponse.setMessage("Message Null");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        paymentGateway.notifyMessages(null, null, -1, true, 1001, paymentGateway.resultItems);
                        return;
                    }
                }

                String pMessage;
                try {
                    try {
                        // A missing or non-integer Status becomes -1, which later takes the
                        // non-zero branch.
                        paymentResponse.setStatus((short)responseJson.getInt("Status"));
                    } catch (Exception e) {
                        paymentResponse.setStatus((short)-1);
                    }

                    try {
                        // A missing Data leaves the data unset, and pMessage then starts from
                        // getData().
                        paymentResponse.setData(responseJson.getString("Data"));
                    } catch (Exception e) {}

                    paymentResponse.setResult(confirmationData);
                    pMessage = paymentResponse.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                    paymentGateway.notifyMessages(null, null, -1, true, 1001, paymentGateway.resultItems);
                    return;
                }

                // set when the data list cannot be parsed
                String fallbackMessage = null;
                try {
                    // Non-zero status: the list becomes a single item with an empty key whose
                    // value is the raw Data string.
                    if(paymentResponse.getStatus() != 0) {
                        paymentGateway.resultItems.clear();
                        KeyValueItem keyValueItem = new KeyValueItem();
                        keyValueItem.setKey("");
                        keyValueItem.setValue(paymentResponse.getData());
                        paymentGateway.resultItems.add(keyValueItem);
                    } else {
                        // Zero status: Data is read as an object to get AutoConfirm, which is
                        // written to the shared PaymentViewConfig flag.
                        PaymentViewConfig.autoConfirm = responseJson.getJSONObject("Data").getBoolean("AutoConfirm");
                        paymentGateway.resultItems.clear();

                        try {
                            // pMessage still holds the Data text and is parsed here as an array of
                            // key/value objects, where an entry with an empty key supplies the
                            // message. Example:
                            // [{"key":"","value":"Done"},{"key":"Ref","value":"42"}] gives
                            // pMessage "Done" and two items.
                            JSONArray jsonArray = new JSONArray(pMessage);

                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                KeyValueItem keyValueItem = new KeyValueItem();
                                keyValueItem.setKey(item.getString("key"));
                                keyValueItem.setValue(item.getString("value"));
                                try {
                                    if (item.getString("key").equals("")) {
                                        pMessage = item.getString("value");
                                    }
                                } catch (Exception e) {
                                }

                                if (pMessage == null) {
                                    if (paymentResponse.getStatus() != 0) {
                                        pMessage = " خطایی رخ داده";
                                    } else {
                                        pMessage = "تراکنش موفق";
                                    }
                                }

                                paymentGateway.resultItems.add(keyValueItem);
                            }
                        } catch (Exception e) {
                            // Items parsed before the failure stay in the list; the fallback text
                            // is chosen by status and appended below as an empty-key item.
                            fallbackMessage = paymentResponse.getStatus() != 0 ? "خطایی رخ داده" : "تراکنش موفق";
                        }
                    }
                } catch (Exception e) {
                }

                if (fallbackMessage != null) {
                    pMessage = fallbackMessage;
                    try {
                        KeyValueItem keyValueItem2 = new KeyValueItem();
                        keyValueItem2.setKey("");
                        keyValueItem2.setValue(fallbackMessage);
                        paymentGateway.resultItems.add(keyValueItem2);
                    } catch (Exception e) {
                    }
                }

                try {
                    // This success path is used even for a non-zero status: failed is false, the
                    // status code carries the outcome, and exceptions thrown by listeners are
                    // swallowed.
                    paymentGateway.notifyMessages(paymentResponse, pMessage, paymentResponse.getStatus(), false, -1, paymentGateway.resultItems);
                } catch (Exception e) {}
            }
        };

        Request request1 = new PayInfoRequest(this, serviceName, request, listener1, listener, token);
        // A 35-second timeout, zero retries and a backoff multiplier of 1, so a payment that times
        // out is not posted again.
        request1.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0F));
        requestQueue.add(request1);
        guardCounter = (guardSeed + 41) % 128;
    }

    /**
     * Posts the session token and library version, then parses the reply into an OrderInfo that
     * reaches connection listeners as the PaymentResponse result. Values also go into static
     * state: the nonce, logo URL and bill-organisation fields here, the amount and shop name in
     * AppSettings, and the cards in PaymentManager3.cards.
     */
    public final void fetchServiceConfig(final PaymentInfo sessionInfo) {
        final JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("Token", sessionInfo.getToken());
            requestBody.put("LibVersion", "2.3.2");
            guardSeed = (guardCounter + 109) % 128;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final PaymentGateway gateway = this;
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                int code = error instanceof TimeoutError ? 2
                        : error instanceof NoConnectionError ? 1000 : error instanceof ServerError ? 1001 : error instanceof NetworkError ? 1002 : 0;

                gateway.notifyConnection(null, null, -1, true, code);
            }
        };


        Response.Listener listener = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject responseJson = (JSONObject) response;
                PaymentResponse paymentResponse = new PaymentResponse();
                OrderInfo serviceConfig = new OrderInfo();

                try {
                    // Message and Status are required; if either is missing, the outer catch
                    // reports failure code 1001.
                    paymentResponse.setMessage(responseJson.getString("Message"));
                    paymentResponse.setStatus((short)responseJson.getInt("Status"));

                    try {
                        // A JSONException in this block is printed and stops parsing, but the
                        // reply is still reported as a success with the fields filled so far.
                        JSONObject data = responseJson.getJSONObject("Data");

                        try {
                            // The nonce goes to static state rather than to serviceConfig;
                            // serviceConfig gets an empty nonce only when this fails.
                            storeNonce(data.getString("Nonce"));
                        } catch (Exception e) {
                            serviceConfig.setNonce("");
                        }

                        serviceConfig.setMethodName(data.getString("MethodName"));
                        serviceConfig.setRsaPublicKey(data.getString("RsaPublicKey"));
                        serviceConfig.setPaymentUrl(data.getString("URL"));
                        serviceConfig.setAmount(data.getString("Amount"));
                        AppSettings.getInstance().setAmount(data.getString("Amount"));
                        serviceConfig.setShopName(data.getString("EShopName"));
                        AppSettings.getInstance().setShopName(data.getString("EShopName"));
                        serviceConfig.setUtilityTypeId(data.getString("UtilityTypeId"));
                        serviceConfig.setForce4Factor(data.getBoolean("Force4Factor"));

                        try {
                            List<String> binList = new ArrayList<String>();
                            // FourFactorBins is a string holding a JSON array; any parse failure
                            // leaves the bins unset without failing the reply.
                            JSONArray binsArray = new JSONArray(data.getString("FourFactorBins"));
                            int binCount = binsArray.toString().equals("[]") ? 0 : binsArray.length();

                            for(int index = 0; index < binCount; ++index) {
                                binList.add(binsArray.getString(index));
                            }

                            serviceConfig.setFourFactorBins(binList);
                        } catch (Exception e) {
                        }

                        logoUrl = data.getString("LogoURL");
                        // BillOrgLogoUrl is split on "@@" into name and id, so "Org@@12" gives
                        // name "Org" and id "12". A value without the separator makes index 1
                        // throw ArrayIndexOutOfBoundsException, which is not a JSONException, so
                        // it reaches the outer catch as failure 1001.
                        String[] logoUrls = data.getString("BillOrgLogoUrl").split("@@");
                        billOrgName = logoUrls[0];
                        billOrgId = logoUrls[1];

                        // a broken card list or card entry stops reading the remaining cards
                        try {
                            JSONArray cardsArray = new JSONArray(data.getString("CardList"));
                            int length = !cardsArray.toString().equals("[]") ? cardsArray.length() : 0;

                            int index = 0;
                            while (index < length) {
                                JSONObject cardJson = cardsArray.getJSONObject(index);
                                String formatedCardNo = cardJson.getString("FormatedCardNo");
                                // Cards whose formatted number is the literal text "null" are
                                // skipped.
                                if (!"null".equals(formatedCardNo)) {
                                    CardInfo2 card = new CardInfo2();
                                    card.setCardNumber(cardJson.getString("CardNumber"));
                                    card.setFormattedCardNo(cardJson.getString("FormatedCardNo"));
                                    card.setCardToken(cardJson.getString("CardToken"));
                                    if (!"null".equals(cardJson.getString("ExpireDate"))) {
                                        // The first two characters of ExpireDate become the year
                                        // and the next two the month, so "2612" gives year "26"
                                        // and month "12".
                                        card.setExpireYear(
                                                cardJson.getString("ExpireDate").substring(0, 2)
                                        );
                                        card.setExpireMonth(
                                                cardJson.getString("ExpireDate").substring(2, 4)
                                        );
                                    }
                                    // Each accepted card goes both to the static
                                    // PaymentManager3.cards and to this config.
                                    PaymentManager3.cards.add(card);
                                    serviceConfig.addCard(card);
                                }
                                index += 1;
                            }
                        } catch (Exception e) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    gateway.notifyConnection(null, null, -1, true, 1001);
                    return;
                }

                try {
                    paymentResponse.setResult(serviceConfig);
                    // If a listener throws during this success call, the catch sends a second
                    // notification, this time a failure with code 1001.
                    gateway.notifyConnection(paymentResponse, paymentResponse.getData(), paymentResponse.getStatus(), false, -1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    gateway.notifyConnection(null, null, -1, true, 1001);
                }
            }
        };

        Request request = new ServiceConfigRequest(this, decrypt("", "", "").intern(), requestBody, listener, errorListener);
        // The same single-attempt, 35-second policy as the payment request.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Returns the nonce only when guardSeed + 67 is even and otherwise throws
     * NullPointerException; the nonce is null until a configuration reply with a Nonce has been
     * parsed.
     */
    public static String getNonce(){
        int check = guardSeed + 67;
        guardCounter = check % 128;
        if(check % 2 == 0) {
            return nonce;
        }
        throw null;
    }

    /**
     * No parity check: this always returns the current logo URL.
     */
    public static String getLogoUrl() {
        int counter = guardCounter;
        guardSeed = (counter + 87) % 128;
        String url = logoUrl;
        guardSeed = (counter + 103) % 128;
        return url;
    }

    /**
     * Returns the id only when guardCounter + 121 is odd and otherwise throws
     * NullPointerException.
     */
    public static String getBillOrgId() {
        int check = guardCounter + 121;
        guardSeed = check % 128;
        if(check % 2 != 0) {
            return billOrgId;
        }
        throw null;
    }

    /**
     * Reads the name, then throws ArithmeticException when guardSeed + 35 is odd, so it returns
     * the name only when the check is even.
     */
    public static String getBillOrgName() {
        int check = guardSeed + 35;
        guardCounter = check % 128;
        String name = billOrgName;
        if(check % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return name;
    }
}
