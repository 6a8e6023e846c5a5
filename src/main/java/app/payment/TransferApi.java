/*
 * Sends payment-flow requests through one shared Volley queue and reports each outcome to a
 * callback as a numeric status. The calls form a chain: fetchCardsAndBins stores a URL in
 * cardOwnerInfo that submitTransfer posts to, and submitTransfer stores one in transferInfo that
 * requestPayment posts to, so they must run in that order on the same instance. Network failures
 * map to fixed codes (2 timeout, 1000 no connection, 1001 server, 1002 other network), and reply
 * parsing failures map to 1001 or -1. Each request waits up to 35 seconds and is never retried.
 */
package app.payment;

import android.content.Context;

import callback.CardInfoCallback;
import callback.CardListCallback;
import callback.DestCardCallback;
import callback.PaymentResultCallback;
import callback.TransferCallback;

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

import crypto.CharCipher;

import java.util.ArrayList;

import model.CardInfo;
import model.CardListQuery;
import model.CardOwnerInfo;
import model.DestinationCard;
import model.KeyValueItem;
import model.PaymentDetails;
import model.PaymentResponse;
import model.CardInfo2;
import model.TransferDetails;
import model.TransferInfo;
import model.TransferResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransferApi {

    /**
     * The single shared instance; getInstance creates it lazily without locking, and init replaces
     * it.
     */
    private static TransferApi instance;
    /**
     * These and the two below are passed unchanged to CharCipher.transform for every char pair in
     * decodeString.
     */
    private static char cipherKeyA = 0x75FB, cipherKeyB = 0xDC16;
    private static char cipherKeyC = 0x4EDB, cipherKeyD = 0x6B57;

    /**
     * Used to build the queue and as the cancel tag; fetchCardsAndBins also casts it to
     * CardListCallback, so that call needs a context implementing that interface or it throws
     * ClassCastException.
     */
    private Context mContext;
    private Bootstrap requestBuilder;
    private RequestQueue requestQueue;
    /**
     * Request URLs built from earlier replies as MethodName + "/" + URL; each stays null until its
     * reply is parsed, and an instance made by init starts with both null again.
     */
    private String cardOwnerInfo, transferInfo;

    private TransferApi(Context context) {
        mContext = context;
        requestQueue = Volley.newRequestQueue(context);
        requestBuilder = new Bootstrap();
    }

    /**
     * The context from the first call is the one kept; later calls return the same instance and
     * ignore their argument.
     */
    public static TransferApi getInstance(Context context) {
        if (instance == null) {
            instance = new TransferApi(context);
        }
        return instance;
    }

    public static void init(Context context) {
        // Always builds a new instance with a new queue, so URLs stored by earlier replies on the
        // old instance are no longer used.
        instance = new TransferApi(context);
    }

    public final void cancelPending() {
        // Volley cancels only those queued requests whose tag is this same context object.
        requestQueue.cancelAll(mContext);
    }

    public final void fetchCardsAndBins(CardListQuery param) {
        JSONObject body = new JSONObject();
        // A JSONException here is only logged, so the request still goes out with the fields set
        // before the failure.
        try {
            body.put("Token", param.getToken());
            body.put("LibVersion", "2.3.2");
            body.put("ClientIp", param.getClientIp());
            body.put("ClientPlatform", param.getClientPlatform());
            body.put("ClientDeviceId", param.getClientDeviceId());
            body.put("UserAgent", param.getUserAgent());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Request request = new CardListRequest(this, decodeString("").intern(), body, new Response.Listener() {

            @Override
            public final void onResponse(Object arg0) {
                // Message and Status are required: if either is missing, the outer catch reports
                // status 1001 with the still-empty info.
                JSONObject obj = (JSONObject) arg0;
                PaymentResponse response = new PaymentResponse();
                CardOwnerInfo info = new CardOwnerInfo();
                try {
                    response.setMessage(obj.getString("Message"));
                    response.setStatus((short) obj.getInt("Status"));

                    try {
                        // If any of these four Data fields is missing, parsing stops: the inner
                        // catch reports 1001 with info as filled so far and returns.
                        JSONObject data = obj.getJSONObject("Data");
                        info.setMethodName(data.getString("MethodName"));
                        info.setPublicTransKey(data.getString("PublicTransKey"));
                        info.setCardOwnerUrl(data.getString("GetCardOwnerURL"));
                        info.setNonce(data.getString("Nonce"));

                        // Saved for submitTransfer; for MethodName "a" and GetCardOwnerURL "b" the
                        // stored URL is "a/b".
                        TransferApi.this.cardOwnerInfo = info.getMethodName() + "/" + info.getCardOwnerUrl();

                        try {
                            // CardList arrives as a string holding JSON array text, so it is
                            // parsed a second time. Each of the three lists has its own try, so a
                            // bad entry stops only that list and keeps the cards added before it.
                            JSONArray data2 = new JSONArray(data.getString("CardList"));
                            int length = data2.toString().equals("[]") ? 0 : data2.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject cards = data2.getJSONObject(i);
                                if (cards.getString("FormatedCardNo") != "null") {
                                    CardInfo2 savedCard = new CardInfo2();
                                    savedCard.setCardNumber(cards.getString("CardNumber"));
                                    savedCard.setFormattedCardNo(cards.getString("FormatedCardNo"));
                                    savedCard.setCardToken(cards.getString("CardToken"));
                                    if (cards.getString("ExpireDate") != "null") {
                                        // ExpireDate is split by position: "1226" gives month "12"
                                        // and year "26". A value shorter than four chars throws
                                        // here, and the card loop ends at this card.
                                        savedCard.setExpireMonth(cards.getString("ExpireDate").substring(0, 2));
                                        savedCard.setExpireYear(cards.getString("ExpireDate").substring(2, 4));
                                    }
                                    info.addCardInfo(savedCard);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Destination cards use the same pattern; each entry needs all four
                            // fields, or the loop stops at that entry.
                            JSONArray destArray = new JSONArray(data.getString("DestCardList"));
                            int length = destArray.toString().equals("[]") ? 0 : destArray.length();
                            for (int i = 0 ; i < length ; i ++) {
                                JSONObject body2 = destArray.getJSONObject(i);
                                if (body2.getString("FormatedCardNo") != "null") {
                                    DestinationCard card = new DestinationCard();
                                    card.setDestinationCardNo(body2.getString("DestinationCardNo"));
                                    card.setFormattedCardNo(body2.getString("FormatedCardNo"));
                                    card.setDestCardToken(body2.getString("DestCardToken"));
                                    card.setDestCardName(body2.getString("DestCardName"));
                                    info.addDestinationCard(card);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Each bank bin keys three values into info: its FourFactor flag and
                            // its max and min amounts. A missing field stops the loop at that bin,
                            // and earlier bins are kept.
                            JSONArray bankBinArray = new JSONArray(data.getString("BankBinList"));
                            int length = bankBinArray.toString().equals("[]") ? 0 : bankBinArray.length();
                            for (int i = 0 ; i < length ; i ++) {
                                JSONObject body2 = bankBinArray.getJSONObject(i);
                                info.putBinFourFactor(body2.getString("BankBin"), body2.getBoolean("FourFactor"));
                                info.putMaxAmount(body2.getString("BankBin"), body2.getInt("MaxAmount"));
                                info.putMinAmount(body2.getString("BankBin"), body2.getInt("MinAmount"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((CardListCallback) mContext).onResult(info, 1001);
                        return;
                    }
                    // Only reached when Data parsed; the callback gets the server's Status, not a
                    // local code.
                    response.setResult(info);
                    ((CardListCallback) mContext).onResult(info, response.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                    ((CardListCallback) mContext).onResult(info, 1001);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public final void onErrorResponse(VolleyError error) {
                // Order matters: Volley's NoConnectionError extends NetworkError, so testing
                // NetworkError first would turn it into 1002. Any other error type keeps -1.
                int errorStatus = -1;
                if (error instanceof TimeoutError) {
                    errorStatus = 2;
                } else if (error instanceof NoConnectionError) {
                    errorStatus = 1000;
                } else if (error instanceof ServerError) {
                    errorStatus = 1001;
                } else if (error instanceof NetworkError) {
                    errorStatus = 1002;
                }

                ((CardListCallback) mContext).onResult(null, errorStatus);
            }
        });
        // A 35-second timeout with zero retries; the backoff multiplier has no effect when no
        // retry is made.
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Sends the owner key as Token and the card number as DestCardToken. It answers with the
     * server Status plus info's position, so the caller can tell which list entry the reply
     * belongs to.
     */
    public final void checkDestinationCard(CardInfo info, DestCardCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", info.getOwnerKey());
            body.put("DestCardToken", info.getCardNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new DestCardCheckRequest(this, decodeString("").intern(), body, (response) -> {
            JSONObject body1 = response;
            // A reply without an integer Status makes getInt throw, and the result is reported as
            // (-1, -1).
            try {
                callback.onResult(body1.getInt("Status"), info.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(-1, -1);
            }
        }, (error) -> {
            // Same code mapping as fetchCardsAndBins; the position is always -1 on a network
            // failure.
            int errorStatus = -1;
            if (error instanceof TimeoutError) {
                errorStatus = 2;
            } else if (error instanceof NoConnectionError) {
                errorStatus = 1000;
            } else if (error instanceof ServerError) {
                errorStatus = 1001;
            } else if (error instanceof NetworkError) {
                errorStatus = 1002;
            }
            callback.onResult(errorStatus, -1);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Same flow as checkDestinationCard, but it sends the card number under CardNumber and uses
     * CardInfoRequest; results come back as (Status, position), (-1, -1) or (code, -1).
     */
    public final void requestCardInfo(CardInfo info, CardInfoCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", info.getOwnerKey());
            body.put("CardNumber", info.getCardNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new CardInfoRequest(this, decodeString("").intern(), body, (response) -> {
            JSONObject body1 = response;
            try {
                callback.onResult(body1.getInt("Status"), info.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(-1, -1);
            }
        }, (error) -> {
            int errorStatus = -1;
            if (error instanceof TimeoutError) {
                errorStatus = 2;
            } else if (error instanceof NoConnectionError) {
                errorStatus = 1000;
            } else if (error instanceof ServerError) {
                errorStatus = 1001;
            } else if (error instanceof NetworkError) {
                errorStatus = 1002;
            }
            callback.onResult(errorStatus, -1);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, 0, 1f));
        requestQueue.add(request);
    }

    public final void submitTransfer(TransferDetails details, TransferCallback callback) {
        // Needs a card list reply parsed earlier on this instance; before that the field is null.
        String requestUrl = cardOwnerInfo; // transfer url
        JSONObject body = new JSONObject();
        try {
            body.put("Token", details.getToken());
            body.put("DestCardToken", details.getDestCardToken());
            body.put("SourceCardToken", details.getSourceCardToken());
            body.put("CardInfo", details.getCardInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new SubmitTransferRequest(this, requestUrl, body, (response) -> {
            JSONObject body1 = response;
            PaymentResponse response1 = new PaymentResponse();
            TransferInfo info = new TransferInfo();
            // If Message or Status is missing, the outer catch reports 1001 with whatever message
            // was read so far.
            try {
                response1.setMessage(body1.getString("Message"));
                response1.setStatus((short) body1.getInt("Status"));

                JSONObject body2;
                try {
                    // A missing Data field reports 1001 with the server Message, and transferInfo
                    // is not updated.
                    body2 = body1.getJSONObject("Data");
                    info.setMethodName(body2.getString("MethodName"));
                    info.setFormattedCardNo(body2.getString("FormatedCardNo"));
                    info.setBankName(body2.getString("BankName"));
                    info.setDesName(body2.getString("DesName"));
                    info.setAmount(body2.getString("Amount"));
                    info.setCardTransferUrl(body2.getString("CardTransferURL"));

                    // Saved for requestPayment, built the same way as cardOwnerInfo.
                    TransferApi.this.transferInfo = info.getMethodName() + "/" + info.getCardTransferUrl();

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(info, 1001, response1.getMessage());
                    return;
                }
                response1.setResult(info);
                callback.onResult(info, response1.getStatus(), response1.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(info, 1001, response1.getMessage());
            }
        }, (error) -> {
            // On a network error info is null and the message is a fixed local text, not a server
            // one.
            int errorStatus = -1;
            if (error instanceof TimeoutError) {
                errorStatus = 2;
            } else if (error instanceof NoConnectionError) {
                errorStatus = 1000;
            } else if (error instanceof ServerError) {
                errorStatus = 1001;
            } else if (error instanceof NetworkError) {
                errorStatus = 1002;
            }
            callback.onResult(null, errorStatus, "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631");
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, 0, 1f));
        requestQueue.add(request);
    }

    public final void requestPayment(PaymentDetails details, PaymentResultCallback callback) {

        // Posts to the URL stored by the last parsed transfer reply, and always answers with a
        // TransferResult whose code field holds the failure kind.
        String requestUrl = transferInfo; // payment url
        JSONObject body = new JSONObject();
        try {
            // CardToken is left out of the body when it is empty.
            if (details.getCardToken().equals("") == false) {
                body.put("CardToken", details.getCardToken());
            }
            // TSPEnabled is only sent when it is enabled
            if (details.isTspEnabled()) {
                body.put("TSPEnabled", details.isTspEnabled());
            }

            body.put("PayInfo", details.getPayInfo());
            body.put("Token", details.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new PaymentRequest(this, requestUrl, body, (response) -> {
            JSONObject jsonResponse = response;
            PaymentResponse paymentResponse = new PaymentResponse();
            String resultMessage = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
            TransferResult finalResult = new TransferResult();
            ArrayList<KeyValueItem> mList = new ArrayList<>();
            try {
                // Each top-level field has its own fallback (Message "Message Null", Status -1,
                // Data "Server Error 1001"), so missing fields never reach the outer catch; a
                // Status of -1 takes the non-zero branch below.
                try {
                    paymentResponse.setMessage(jsonResponse.getString("Message"));

                } catch (Exception e) {
                    paymentResponse.setMessage("Message Null");
                }
                try {
                    paymentResponse.setStatus((short) jsonResponse.getInt("Status"));
                } catch (Exception e) {
                    paymentResponse.setStatus((short) -1);
                }
                try {
                    paymentResponse.setData(jsonResponse.getString("Data"));
                } catch (Exception e) {
                    paymentResponse.setData("Server Error 1001");
                }
                if (paymentResponse.getStatus() == 0) {
                    // on success the message holds a JSON array of key/value items
                    String message = paymentResponse.getMessage();
                    mList.clear();
                    try {
                        // Every element becomes an item, and an element with an empty key also
                        // supplies resultMessage. For
                        // [{"key":"","value":"Done"},{"key":"Amount","value":"500"}] the list has
                        // two items and resultMessage is "Done"; with no empty key, resultMessage
                        // is the raw array text.
                        JSONArray messageArray = new JSONArray(message);
                        for (int i = 0; i < messageArray.length(); i ++) {
                            JSONObject body2 = messageArray.getJSONObject(i);
                            KeyValueItem item = new KeyValueItem();
                            item.setKey(body2.getString("key"));
                            item.setValue(body2.getString("value"));
                            try {
                                if (body2.getString("key").equals("")) {
                                    message = body2.getString("value");
                                }
                                if (message == null) {
                                    if (paymentResponse.getStatus() != 0) {
                                        message = " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";

                                    }else {
                                        message = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                    }

                                }
                            } catch (Exception e) {
                                if (message == null) {
                                    if (paymentResponse.getStatus() != 0) {
                                        message = " \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                                    }else {
                                        message = "\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642";
                                    }
                                }
                            }
                            mList.add(item);

                        }
                        resultMessage = message;
                    } catch (Exception e) {
                        // Reached when Message is not a valid array or an element lacks key or
                        // value. Items parsed before the failure stay, one item with an empty key
                        // and the same fixed text as resultMessage's initial value is appended,
                        // and resultMessage keeps that initial text.
                        KeyValueItem item = new KeyValueItem();

                        if (paymentResponse.getStatus() == 0) {
                            item.setKey("");
                            item.setValue("\u062a\u0631\u0627\u06a9\u0646\u0634 \u0645\u0648\u0641\u0642");
                        } else {
                            resultMessage = "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647";
                            item.setKey("");
                            item.setValue("\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647");
                        }
                        mList.add(item);

                    }

                } else {
                    // With a non-zero Status, the raw Message becomes both the only item and
                    // resultMessage.
                    mList.clear();
                    KeyValueItem item = new KeyValueItem();
                    item.setKey("");
                    item.setValue(paymentResponse.getMessage());
                    mList.add(item);
                    resultMessage = paymentResponse.getMessage();
                }
                try {
                    // On this path error is false, code is -1 and the callback code is 0. An
                    // exception here, including one thrown by the callback, is caught and dropped,
                    // so the outer handler never calls the callback a second time.
                    finalResult.setData(paymentResponse.getData());
                    finalResult.setError(false);
                    finalResult.setCode(-1);
                    finalResult.setItems(mList);
                    finalResult.setMessage(resultMessage);
                    finalResult.setStatus(paymentResponse.getStatus());

                    callback.onResult(finalResult, 0);

                } catch (Exception e) {
                }
            } catch (Exception e) {
                // Reached only if something outside the per-field guards throws. It reports error
                // true, code 1001, status -1 and callback code -1, and keeps any items already
                // collected.
                e.printStackTrace();
                finalResult.setData(null);
                finalResult.setError(true);
                finalResult.setCode(1001);
                finalResult.setItems(mList);
                finalResult.setMessage(null);
                finalResult.setStatus(-1);

                callback.onResult(finalResult, -1);
            }
        }, (error) -> {
            // Starts at 0, unlike -1 in the other error handlers, so an unmapped error type gives
            // code 0; mapped types get the same codes as the other methods.
            int errorStatus = 0;
            if (error instanceof TimeoutError) {
                errorStatus = 2;
            } else if (error instanceof NoConnectionError) {
                errorStatus = 1000;
            } else if (error instanceof ServerError) {
                errorStatus = 1001;
            } else if (error instanceof NetworkError) {
                errorStatus = 1002;
            }
            // The failure kind travels in code; items, message and data are null, and the callback
            // code is -1.
            TransferResult result = new TransferResult();
            result.setData(null);
            result.setError(true);
            result.setCode(errorStatus);
            result.setItems(null);
            result.setMessage(null);
            result.setStatus(-1);

            callback.onResult(result, -1);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, 0, 1f));
        requestQueue.add(request);
    }

    // decodes the string two chars at a time; the first decoded char holds the length
    private static String decodeString(String str) {
        char[] array = str.toCharArray();
        char[] newArray = new char[array.length];
        char[] bufferedArray = new char[2];
        // The input must have even length: an odd length makes array[++i] read past the end. Each
        // pair is transformed in place by CharCipher.transform and written back to the same two
        // positions.
        for (int i = 0 ; i < array.length ; i ++) {
            bufferedArray[0] = array[i];
            bufferedArray[1] = array[++i];
            CharCipher.transform(bufferedArray, cipherKeyA, cipherKeyB, cipherKeyC, cipherKeyD);
            newArray[i - 1] = bufferedArray[0];
            newArray[i] = bufferedArray[1];
        }

        // The length char must be at most array.length - 1, or the String constructor throws; the
        // returned text starts after that char.
        char newsLength = newArray[0];
        return new String(newArray, 1, newsLength);
    }
}
