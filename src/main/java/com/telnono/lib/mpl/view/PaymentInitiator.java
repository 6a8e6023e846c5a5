package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.payment.PaymentGateway;
import callback.ConnectionListener;
import callback.ListenerHandle;
import com.telnono.lib.mpl.view.customView.KeyboardView;
import io.calrerex.messenger.R;
import model.KeyValueItem;
import model.OrderInfo;
import model.PaymentInfo;
import model.PaymentResponse;

/**
 * The card-payment screen of the payment kit. Callers start it for a result (request 101) with the
 * extras "Type" ("1"), "Token" (the payment token) and "OrderID" (an Int). It asks the kit's gateway
 * for the payment (shop, amount, where to pay), shows the card form (card number with
 * CardNumberWatcher, the KeyboardView keypad for PIN2, CVV2 and expiry), pays, and returns
 * RESULT_OK with the gateway's answer under "enData". Result 2: the gateway refused the payment or
 * could not be reached; 5: the kit itself failed.
 */
public class PaymentInitiator extends Activity implements ConnectionListener, ListenerHandle {

    public static final int RESULT_REQUEST_FAILED = 2;
    public static final int RESULT_LIBRARY_ERROR = 5;

    private String token;
    private int orderId;
    private OrderInfo order;
    private PaymentGateway gateway;
    private AutoCompleteTextView cardField;
    private KeyboardView keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpl_payment_initiator);
        token = getIntent().getStringExtra("Token");
        orderId = getIntent().getIntExtra("OrderID", 0);
        PaymentViewConfig.scrollView = (ScrollView) findViewById(R.id.mpl_scroll);
        cardField = (AutoCompleteTextView) findViewById(R.id.mpl_card);
        keyboard = (KeyboardView) findViewById(R.id.mpl_keyboard);
        cardField.addTextChangedListener(new CardNumberWatcher(cardField, (ImageView) findViewById(R.id.mpl_bank), false,
                new ArrayList<String>(), keyboard, (LinearLayout) findViewById(R.id.mpl_card_row)));
        findViewById(R.id.mpl_form).setEnabled(false);
        findViewById(R.id.mpl_pay).setOnClickListener(v -> pay());
        try {
            gateway = PaymentGateway.getInstance(this);
            gateway.addConnectionListener(this);
            gateway.fetchServiceConfig(new PaymentInfo(token, null));
        } catch (RuntimeException e) {
            // the kit could not start the request (its entry URL is a hidden string)
            finishWith(RESULT_LIBRARY_ERROR, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (gateway != null) {
            gateway.removeConnectionListener(this);
            gateway.removeMessageListener(this);
        }
        super.onDestroy();
    }

    /** The payment's settings: the form shows the shop and the amount. */
    @Override
    public void onResult(PaymentResponse response, String data, int status) {
        if (status != 0 || response == null) {
            finishWith(RESULT_REQUEST_FAILED, null);
            return;
        }
        order = (OrderInfo) response.getResult();
        ((TextView) findViewById(R.id.mpl_shop)).setText(order.getShopName());
        ((TextView) findViewById(R.id.mpl_amount)).setText(String.valueOf(order.getAmount()));
        findViewById(R.id.mpl_form).setEnabled(true);
    }

    @Override
    public void onError(int errorCode) {
        finishWith(RESULT_REQUEST_FAILED, null);
    }

    private void pay() {
        if (order == null) return;
        JSONObject payInfo = new JSONObject();
        try {
            payInfo.put("CardNumber", cardField.getText().toString().replaceAll("\\D", ""));
            payInfo.put("Pin2", keyboard.passwordField.getText().toString());
            payInfo.put("CVV2", keyboard.cvv2Field.getText().toString());
            payInfo.put("ExpireDate", keyboard.yearField.getText().toString() + keyboard.monthField.getText().toString());
            payInfo.put("OrderID", orderId);
        } catch (JSONException e) {
            finishWith(RESULT_LIBRARY_ERROR, null);
            return;
        }
        gateway.addMessageListener(this);
        gateway.sendPaymentRequest(new PaymentInfo(token, payInfo.toString()), order.getPaymentUrl(), order.getMethodName(), false);
    }

    /** The payment's answer: status 0 is paid, and its data goes back to the caller. */
    @Override
    public void onResult(PaymentResponse response, String message, int status, ArrayList<KeyValueItem> items, boolean isError, int errorCode) {
        if (isError || response == null || status != 0) {
            finishWith(RESULT_REQUEST_FAILED, null);
        } else {
            finishWith(RESULT_OK, response.getData());
        }
    }

    private void finishWith(int result, String enData) {
        if (gateway != null) {
            gateway.removeConnectionListener(this);
            gateway.removeMessageListener(this);
        }
        Intent data = new Intent();
        if (enData != null) data.putExtra("enData", enData);
        setResult(result, data);
        finish();
    }
}
